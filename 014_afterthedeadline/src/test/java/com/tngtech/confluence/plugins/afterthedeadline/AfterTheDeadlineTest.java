/*
 * Exercises the plugin's configuration action, configuration servlet and proofreading proxy
 * servlet end to end. Requests and responses are Mockito mocks, and a local JDK HttpServer answers
 * as the proofreading server. All three share settings through the one BandanaManager field: a
 * test saves through one settings manager and reads through another, so each check runs through
 * the stored values. JUnit creates a fresh test instance per test method by default, so saved
 * settings do not carry from one test to the next.
 */
package com.tngtech.confluence.plugins.afterthedeadline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.sun.net.httpserver.HttpServer;
import com.tngtech.confluence.plugins.afterthedeadline.actions.AtdConfigAction;
import com.tngtech.confluence.plugins.afterthedeadline.servlet.ConfigurationServlet;
import com.tngtech.confluence.plugins.afterthedeadline.servlet.HttpProxyServlet;
import com.tngtech.confluence.plugins.afterthedeadline.settings.AtDSettings;
import com.tngtech.confluence.plugins.afterthedeadline.settings.AtDSettingsManager;
import com.tngtech.confluence.plugins.afterthedeadline.settings.DefaultAtDSettingsManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AfterTheDeadlineTest {
    /**
     * Shared by every settings manager the helpers build, so it is the only place where values
     * survive between them.
     */
    private final BandanaManager bandanaManager = new BandanaManager();

    /**
     * Each call wraps the shared Bandana store with a new CacheManager, so a value read through a
     * fresh manager cannot come from another manager's cache.
     */
    private AtDSettingsManager settingsManager() {
        return new DefaultAtDSettingsManager(bandanaManager, new CacheManager());
    }

    /**
     * A new action per call, as each request would get, so reading state back goes through the
     * settings manager rather than fields left on an earlier action.
     */
    private AtdConfigAction action() {
        AtdConfigAction action = new AtdConfigAction();
        action.setAtDSettingsManager(settingsManager());
        return action;
    }

    @Test
    void savedSettingsAreReadBackFromBandanaAndShown() {
        AtdConfigAction save = action();
        save.setAtDServer("https://atd.example.org/");
        save.setShowToolbarButtonInFirstRow(true);
        // validate runs first, as the action framework would; the https URL must produce no field
        // errors before execute saves.
        save.validate();
        assertTrue(save.getFieldErrors().isEmpty());
        assertEquals("success", save.execute());
        assertEquals(List.of("The settings have been saved."), List.copyOf(save.getActionMessages()));

        AtDSettings stored = settingsManager().getSettings();
        assertEquals("https://atd.example.org", stored.getAtDServer());
        // Setting the first-row option to true is expected to be stored as a true second-toolbar
        // flag.
        assertTrue(stored.getShowButtonOnSecondToolbar());

        AtdConfigAction show = action();
        // doDefault on a new action loads the stored settings into its fields, which the getters
        // then show with the slash still removed.
        assertEquals("success", show.doDefault());
        assertEquals("https://atd.example.org", show.getAtDServer());
        assertTrue(show.getShowToolbarButtonInFirstRow());
    }

    @Test
    void aUrlThatIsNotHttpGivesTheFieldError() {
        AtdConfigAction action = action();
        action.setAtDServer("ftp://atd.example.org");
        action.validate();
        // Errors are keyed by the field name atdServer, and the message names the rejected URL; an
        // ftp scheme must fail.
        assertEquals(List.of("The server URL ftp://atd.example.org is not an http or https URL."),
                action.getFieldErrors().get("atdServer"));
    }

    /**
     * Runs the servlet's service with a mocked GET whose configuration parameter is empty, and
     * returns everything it wrote to the captured StringWriter.
     */
    private String configuration(AtDSettingsManager manager) throws Exception {
        ConfigurationServlet servlet = new ConfigurationServlet();
        servlet.setAtDSettingsManager(manager);
        servlet.setI18NBeanFactory(new I18NBeanFactory());
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn("GET");
        when(request.getParameter("configuration")).thenReturn("");
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter out = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(out, true));
        servlet.service(request, response);
        return out.toString();
    }

    @Test
    void configurationJsonHoldsTheButtonRowAndTheMessagesOfBothLanguages() throws Exception {
        // Nothing has been saved yet in this test, so the default settings give the first button
        // row. The i18n array lists en_US first and de_DE second, each with its own messages.
        JSONObject firstRow = new JSONObject(configuration(settingsManager()));
        assertEquals("theme_advanced_buttons1", firstRow.getString("buttonrow"));
        assertEquals("en_US", firstRow.getJSONArray("i18n").getJSONObject(0).getString("code"));
        assertEquals("Spelling", firstRow.getJSONArray("i18n").getJSONObject(0).getJSONObject("messages").getString("menu_title_spelling"));
        assertEquals("de_DE", firstRow.getJSONArray("i18n").getJSONObject(1).getString("code"));
        assertEquals("Rechtschreibung", firstRow.getJSONArray("i18n").getJSONObject(1).getJSONObject("messages").getString("menu_title_spelling"));

        // Saving the second-toolbar flag switches the row name from theme_advanced_buttons1 to
        // theme_advanced_buttons2.
        AtDSettings settings = new AtDSettings();
        settings.setShowButtonOnSecondToolbar(true);
        settingsManager().saveSettings(settings);
        assertEquals("theme_advanced_buttons2", new JSONObject(configuration(settingsManager())).getString("buttonrow"));

        // When reading the settings throws, the servlet is expected to write an empty JSON object
        // rather than let the exception out of service.
        AtDSettingsManager failing = mock(AtDSettingsManager.class);
        when(failing.getSettings()).thenThrow(new IllegalStateException("no settings"));
        assertEquals("{}", configuration(failing));
    }

    /**
     * Stores the given server URL, then posts the form body through the proxy servlet and copies
     * every byte it writes into body. It returns the mocked response so callers can verify the
     * status or headers set on it.
     */
    private HttpServletResponse proofread(String server, ByteArrayOutputStream body) throws Exception {
        AtDSettings settings = new AtDSettings();
        settings.setAtDServer(server);
        settingsManager().saveSettings(settings);
        HttpProxyServlet servlet = new HttpProxyServlet();
        servlet.setAtDSettingsManager(settingsManager());
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn("POST");
        when(request.getReader()).thenReturn(new BufferedReader(new StringReader("data=I like the the plann")));
        HttpServletResponse response = mock(HttpServletResponse.class);
        // Minimal output stream: each byte goes straight into body, it always reports ready, and a
        // write listener is ignored.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            @Override
            public void write(int b) {
                body.write(b);
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setWriteListener(WriteListener writeListener) {
            }
        });
        servlet.service(request, response);
        return response;
    }

    @Test
    void proxyHandsOnExactlyWhatTheServerAnsweredOrItsFailingStatus() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress; a backlog of 0
        // takes the system default.
        HttpServer atd = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Because the answer equals the request body, comparing them shows that the proxy
        // forwarded the text unchanged and returned the reply unchanged.
        atd.createContext("/checkDocument", exchange -> { // answers with the text it was sent
            byte[] answer = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        atd.start();
        try {
            String url = "http://localhost:" + atd.getAddress().getPort();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The configured URL has no path, so reaching the handler means the proxy asked for
            // /checkDocument; the reply must come back as text/xml with the same bytes.
            verify(proofread(url, body)).setContentType("text/xml");
            assertEquals("data=I like the the plann", body.toString(StandardCharsets.UTF_8));

            ByteArrayOutputStream nothing = new ByteArrayOutputStream();
            // Prefixing /missing moves the request outside the only context, so HttpServer answers
            // 404; the proxy must pass that code to sendError and write nothing.
            verify(proofread(url + "/missing", nothing)).sendError(404);
            assertEquals(0, nothing.size());
        } finally {
            // Stopping with no delay inside finally keeps a failed assertion from leaving the
            // server bound to its port.
            atd.stop(0);
        }
    }
}
