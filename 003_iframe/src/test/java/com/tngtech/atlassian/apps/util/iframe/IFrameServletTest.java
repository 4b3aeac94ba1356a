/*
 * Drives IFrameServlet and IFrameServletJakarta with mocked requests and responses, and checks the
 * HTML page they write. velocity builds a VelocityService whose major version picks the servlet's
 * code path and whose rendering goes to Templates. pageBuilder returns a mocked PageBuilderService
 * whose assembler drains a spied WebResourceSet. The set is kept in resources so that tests can
 * verify which writeHtmlTags overload ran. get sends a single GET with the given parameters and
 * returns the page text.
 */
package com.tngtech.atlassian.apps.util.iframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.webresource.api.UrlMode;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.WebResource;
import com.atlassian.webresource.api.assembler.WebResourceAssembler;
import com.atlassian.webresource.api.assembler.WebResourceSet;
import com.atlassian.webresource.api.assembler.resource.PluginCssResource;
import com.atlassian.webresource.api.assembler.resource.PluginJsResource;
import com.tngtech.atlassian.apps.util.iframe.action.IFrameServlet;
import com.tngtech.atlassian.apps.util.iframe.action.IFrameServletJakarta;
import com.tngtech.atlassian.apps.util.iframe.util.SourceReplacer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import standin.host.Templates;

class IFrameServletTest {
    /**
     * One replacer built from default ApplicationProperties, shared by every servlet the tests
     * create.
     */
    private final SourceReplacer sourceReplacer = new SourceReplacer(new ApplicationProperties());

    /**
     * The product is always Confluence and the default context starts empty; only the major
     * version differs between tests.
     */
    private static VelocityService velocity(int majorVersion) {
        return new VelocityService() {
            @Override
            public Map<String, Object> getDefaultContext() {
                return new HashMap<>();
            }

            @Override
            public String getProduct() {
                return "Confluence";
            }

            @Override
            public int getMajorVersion() {
                return majorVersion;
            }

            @Override
            public void render(String template, Map<String, Object> context, Writer writer) {
                Templates.render(template, context, writer);
            }
        };
    }

    /**
     * Reassigned by every pageBuilder call, so it always refers to the set used by the most
     * recently built servlet.
     */
    private WebResourceSet resources;

    private PageBuilderService pageBuilder() {
        // Spied so that the real set still writes tags while Mockito records which overload
        // received the filter. Two JS resources and one CSS resource; the page must contain only
        // the first JS file.
        resources = spy(new WebResourceSet(List.of(
                new PluginJsResource("com.example.app:display", "display.js"),
                new PluginCssResource("com.example.app:display", "display.css"),
                new PluginJsResource("com.atlassian.jira.jira-tzdetect-plugin:tzdetect", "tzdetect.js"))));
        PageBuilderService pageBuilderService = mock(PageBuilderService.class);
        when(pageBuilderService.assembler()).thenReturn(new WebResourceAssembler() {
            @Override
            public WebResourceSet drainIncludedResources() {
                return resources;
            }
        });
        return pageBuilderService;
    }

    private String get(int majorVersion, Map<String, String[]> parameters) throws Exception {
        javax.servlet.http.HttpServletRequest request = mock(javax.servlet.http.HttpServletRequest.class);
        when(request.getMethod()).thenReturn("GET");
        when(request.getParameterMap()).thenReturn(parameters);
        javax.servlet.http.HttpServletResponse response = mock(javax.servlet.http.HttpServletResponse.class);
        StringWriter page = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(page, true));
        // The servlet writes into page, which get returns as the response text.
        new IFrameServlet(velocity(majorVersion), pageBuilder(), sourceReplacer).service(request, response);
        return page.toString();
    }

    @Test
    void withoutWebResourcesTheErrorPageIsShown() throws Exception {
        // Without a webResources parameter the error page is shown, for the javax servlet on
        // version 9 and the jakarta one on version 10.
        assertTrue(get(9, Map.of("pageId", new String[] {"1"})).contains("iframe-creation-error"));

        jakarta.servlet.http.HttpServletRequest request = mock(jakarta.servlet.http.HttpServletRequest.class);
        when(request.getMethod()).thenReturn("GET");
        when(request.getParameterMap()).thenReturn(Map.of());
        jakarta.servlet.http.HttpServletResponse response = mock(jakarta.servlet.http.HttpServletResponse.class);
        StringWriter page = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(page, true));
        new IFrameServletJakarta(velocity(10), pageBuilder(), sourceReplacer).service(request, response);
        assertTrue(page.toString().contains("iframe-creation-error"));
    }

    @Test
    void theIframePageHasHeadScriptsAndTailWithValidDataKeysOnly() throws Exception {
        // Includes a value that needs URL encoding and a key that is not a valid data key, to
        // check encoding and filtering in one page.
        Map<String, String[]> parameters = new LinkedHashMap<>();
        parameters.put("webResources", new String[] {"com.example.app:display"});
        parameters.put("pageId", new String[] {"4711"});
        parameters.put("title", new String[] {"A & B"});
        parameters.put("Invalid-Key", new String[] {"x"});
        parameters.put("initialColorMode", new String[] {"dark"});

        String page = get(9, parameters);
        assertTrue(page.startsWith("<!DOCTYPE html>"), page);
        assertTrue(page.contains("<html data-color-mode=\"dark\">"), page);
        assertTrue(page.contains("<meta name=\"decorator\" content=\"none\">"), page);
        // The JS resource is written as a script tag with an absolute URL; the CSS file and the
        // tzdetect resource are left out.
        assertTrue(page.contains("<script type=\"text/javascript\" src=\"http://localhost:8090/download/resources/com.example.app:display/display.js\"></script>"), page);
        assertFalse(page.contains("display.css"), page);
        assertFalse(page.contains("tzdetect"), page);
        assertTrue(page.contains("data-pageId=\"4711\""), page);
        // The title is form-encoded: the space becomes a plus and the ampersand is
        // percent-encoded.
        assertTrue(page.contains("data-title=\"A+%26+B\""), page);
        assertFalse(page.contains("Invalid-Key"), page);
        assertTrue(page.trim().endsWith("</html>"), page);
        // On major version 9 the java.util.function Predicate overload is the one used.
        verify(resources).writeHtmlTags(any(Writer.class), eq(UrlMode.AUTO), any(Predicate.class));
    }

    @Test
    void belowConfluence9ThePlatform6FormIsUsed() throws Exception {
        // Version 8 takes the Guava Predicate path, and the page still includes display.js.
        String page = get(8, Map.of("webResources", new String[] {"com.example.app:display"}));
        assertTrue(page.contains("display.js"), page);
        verify(resources).writeHtmlTags(any(Writer.class), eq(UrlMode.AUTO), any(com.google.common.base.Predicate.class));
        // Confirms that the java.util.function overload is not called as well.
        verify(resources, never()).writeHtmlTags(any(Writer.class), eq(UrlMode.AUTO), any(Predicate.class));
    }
}
