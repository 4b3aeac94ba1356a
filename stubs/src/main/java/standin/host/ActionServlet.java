// Part of the stand-in host: runs the plugins' actions at NAMESPACE/NAME.action. GET calls
// doDefault; POST hands the parameters to the action's setters, calls validate and, without field
// errors, execute. The result's velocity view is rendered with the action as $action. As in the
// real host, actions in a namespace under /admin are for system administrators only.
package standin.host;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.GeneralUtil;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.w3c.dom.Element;

public class ActionServlet extends HttpServlet {
    private final Host host;

    public ActionServlet(Host host) {
        this.host = host;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getServletPath();
        for (Plugin plugin : host.getPlugins()) {
            for (Element xwork : plugin.modules("xwork")) {
                for (Element pack : PluginDescriptors.children(xwork, "package")) {
                    for (Element action : PluginDescriptors.children(pack, "action")) {
                        if (path.equals(pack.getAttribute("namespace") + "/" + action.getAttribute("name") + ".action")) {
                            if (pack.getAttribute("namespace").startsWith("/admin") && !systemAdministrator(request, response)) {
                                return;
                            }
                            run(plugin, action, request, response);
                            return;
                        }
                    }
                }
            }
        }
        response.sendError(404);
    }

    /** The host's /admin rule: system administrators only; others sign in first or are refused. */
    private static boolean systemAdministrator(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (user == null) {
            response.sendRedirect("/login.action?os_destination=" + URLEncoder.encode(request.getRequestURI()
                    + (request.getQueryString() == null ? "" : "?" + request.getQueryString()), StandardCharsets.UTF_8));
        } else if (!user.isSystemAdmin()) {
            response.sendError(403);
        }
        return user != null && user.isSystemAdmin();
    }

    private void run(Plugin plugin, Element actionModule, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        ConfluenceActionSupport action = (ConfluenceActionSupport) plugin.create(actionModule.getAttribute("class"));
        String result;
        try {
            // Whether doDefault or execute runs depends only on the HTTP method; an action
            // element's method attribute, which XWork would call instead, is not read.
            if ("POST".equals(request.getMethod())) {
                for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
                    set(action, parameter.getKey(), parameter.getValue()[0]);
                }
                action.validate();
                result = action.hasErrors() ? ConfluenceActionSupport.INPUT : action.execute();
            } else {
                result = action.doDefault();
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        // A result's type attribute, such as redirect, is not read: each view is rendered as a
        // Velocity template, where XWork would follow the result type.
        for (Element view : PluginDescriptors.children(actionModule, "result")) {
            if (view.getAttribute("name").equals(result)) {
                response.setContentType("text/html;charset=utf-8");
                Templates.render(view.getTextContent().trim(), Map.of("action", action, "req", request, "generalUtil", GeneralUtil.class),
                        response.getWriter());
                return;
            }
        }
        response.sendError(500, "No view for result " + result);
    }

    /** Calls setX(value) as OGNL would for the parameter x, with String or boolean values. */
    private static void set(Object action, String name, String value) throws Exception {
        // Setters of other types are skipped, where OGNL would convert the text, and a parameter's
        // later values are dropped.
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : action.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                Class<?> type = method.getParameterTypes()[0];
                if (type == String.class) {
                    method.invoke(action, value);
                } else if (type == boolean.class) {
                    method.invoke(action, Boolean.parseBoolean(value) || "on".equals(value));
                }
            }
        }
    }
}
