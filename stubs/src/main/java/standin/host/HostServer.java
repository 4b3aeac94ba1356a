// Part of the stand-in host: serves the plugins over HTTP on localhost with Jetty. Javax servlets
// run in a servlet 4 context, everything else (jakarta servlets, the host's own routes) in a
// servlet 6 context. The user of a request is the one signed in through /login.action.
package standin.host;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.sal.api.websudo.WebSudoManager;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.w3c.dom.Element;

public class HostServer {
    static final String USER_COOKIE = "standin.user";

    private final Host host;
    private final List<String> javaxPaths = new ArrayList<>();

    public HostServer(Host host) {
        this.host = host;
    }

    public Server start(int port) throws Exception {
        ServletContextHandler jakartaContext = new ServletContextHandler(ServletContextHandler.SESSIONS);
        org.eclipse.jetty.ee8.servlet.ServletContextHandler javaxContext =
                new org.eclipse.jetty.ee8.servlet.ServletContextHandler(org.eclipse.jetty.ee8.servlet.ServletContextHandler.SESSIONS);
        jakartaContext.addFilter((request, response, chain) -> {
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            AuthenticatedUserThreadLocal.set(signedInUser(httpRequest.getHeader("Cookie")));
            ServletContextThreadLocal.setRequest(httpRequest);
            try {
                chain.doFilter(request, response);
            } finally {
                ServletContextThreadLocal.setRequest(null);
                AuthenticatedUserThreadLocal.set(null);
            }
        }, "/*", EnumSet.of(DispatcherType.REQUEST));
        javaxContext.addFilter(new org.eclipse.jetty.ee8.servlet.FilterHolder((request, response, chain) -> {
            AuthenticatedUserThreadLocal.set(signedInUser(((javax.servlet.http.HttpServletRequest) request).getHeader("Cookie")));
            try {
                chain.doFilter(request, response);
            } finally {
                AuthenticatedUserThreadLocal.set(null);
            }
        }), "/*", EnumSet.of(javax.servlet.DispatcherType.REQUEST));

        jakartaContext.addServlet(new ServletHolder(new SignInServlet()), "/login.action");
        jakartaContext.addServlet(new ServletHolder(new WebSudoServlet()), "/authenticate.action");
        jakartaContext.addServlet(new ServletHolder(new DownloadServlet(host)), "/download/*");
        jakartaContext.addServlet(new ServletHolder(new ActionServlet(host)), "*.action");
        jakartaContext.addServlet(new ServletHolder(new ContentRestServlet()), "/rest/api/content/*");
        RestModules.mount(host, jakartaContext);

        for (Plugin plugin : host.getPlugins()) {
            for (Element module : plugin.modules("servlet")) {
                if (!Restrictions.apply(module)) {
                    continue;
                }
                Object servlet = plugin.create(module.getAttribute("class"));
                for (Element pattern : PluginDescriptors.children(module, "url-pattern")) {
                    String path = "/plugins/servlet" + pattern.getTextContent().trim();
                    if (servlet instanceof javax.servlet.Servlet) {
                        javaxContext.addServlet(new org.eclipse.jetty.ee8.servlet.ServletHolder((javax.servlet.Servlet) servlet), path);
                        javaxPaths.add(path.replace("/*", ""));
                    } else {
                        jakartaContext.addServlet(new ServletHolder((jakarta.servlet.Servlet) servlet), path);
                    }
                }
            }
        }

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(new Handler.Sequence(javaxContext.get(), jakartaContext) {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {
                String path = Request.getPathInContext(request);
                boolean javax = javaxPaths.stream().anyMatch(p -> path.equals(p) || path.startsWith(p + "/"));
                return getHandlers().get(javax ? 0 : 1).handle(request, response, callback);
            }
        });
        server.start();
        System.out.println("Serving on http://localhost:" + connector.getLocalPort());
        return server;
    }

    /** The user whose name the sign-in cookie in the Cookie header holds, if any. */
    static ConfluenceUser signedInUser(String cookieHeader) {
        for (String cookie : cookieHeader == null ? new String[0] : cookieHeader.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(USER_COOKIE)) {
                return userOf(pair[1]);
            }
        }
        return null;
    }

    static ConfluenceUser userOf(String name) {
        return HostServices.get().getBean(UserAccessor.class).getUserByName(name);
    }

    /** Sign-in stand-in: /login.action?os_username=NAME signs NAME in, no password asked. */
    static class SignInServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String name = request.getParameter("os_username");
            if (userOf(name) == null) {
                response.setContentType("text/plain");
                response.getWriter().println("Sign in with /login.action?os_username=admin (or user)");
                return;
            }
            Cookie cookie = new Cookie(USER_COOKIE, name);
            cookie.setPath("/");
            response.addCookie(cookie);
            String destination = request.getParameter("os_destination");
            response.sendRedirect(destination == null ? "/" : destination);
        }
    }

    /** WebSudo stand-in: a signed-in user's visit opens the WebSudo session, then goes on. */
    static class WebSudoServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            if (AuthenticatedUserThreadLocal.get() == null) {
                response.sendRedirect("/login.action");
                return;
            }
            // No password is asked before the WebSudo session opens, unlike Confluence, whose
            // WebSudo page has the signed-in user enter their password again.
            request.getSession(true).setAttribute(WebSudoManager.SESSION_ATTRIBUTE, Boolean.TRUE);
            String destination = request.getParameter("destination");
            response.sendRedirect(destination == null ? "/" : destination);
        }
    }
}
