/*
 * Base servlet for admin pages. Each GET must pass a WebSudo check and a system-administrator
 * check before it renders the subclass's template with an empty context. A WebSudoSessionException
 * raised anywhere in doGet sends the request to enforceWebSudoProtection. Users who are not signed
 * in, or who are not system administrators, are redirected to login with their full original URL,
 * query string included, as the return target.
 */
package com.tngtech.atlassian.compat.confluence10.admin;

import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.sal.api.websudo.WebSudoSessionException;
import com.atlassian.templaterenderer.TemplateRenderer;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractAdminServlet extends HttpServlet {

    private final LoginUriProvider loginUriProvider;
    private final UserManager userManager;
    private final TemplateRenderer templateRenderer;
    private final WebSudoManager webSudoManager;

    public AbstractAdminServlet(
            LoginUriProvider loginUriProvider,
            UserManager userManager,
            TemplateRenderer templateRenderer,
            WebSudoManager webSudoManager) {
        this.userManager = userManager;
        this.loginUriProvider = loginUriProvider;
        this.templateRenderer = templateRenderer;
        this.webSudoManager = webSudoManager;
    }

    /**
     * The Template name of the html page to render
     */
    protected abstract String getTemplate();

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            // Enforce websudo for all page requests
            webSudoManager.willExecuteWebSudoRequest(request);

            if (!userHasAccessRights(request)) {
                redirectToLogin(request, response);
                // Return so that nothing is rendered or written after the redirect.
                return;
            }

            Map<String, Object> velocityContext = createVelocityContext();

            // Set before getWriter is called so that the writer encodes as UTF-8.
            response.setContentType("text/html;charset=utf-8");
            templateRenderer.render(getTemplate(), velocityContext, response.getWriter());
        } catch (WebSudoSessionException wes) {
            // Tell the client that WebSudo is required
            webSudoManager.enforceWebSudoProtection(request, response);
        }
    }

    /**
     * Returns true if the current user has access to view the admin pages
     */
    private boolean userHasAccessRights(HttpServletRequest request) {
        final UserKey userKey = userManager.getRemoteUserKey(request);
        // Anonymous requests have a null key and are refused before isSystemAdmin is called.
        return userKey != null && userManager.isSystemAdmin(userKey);
    }

    private void redirectToLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendRedirect(loginUriProvider.getLoginUri(getUri(request)).toASCIIString());
    }

    private URI getUri(HttpServletRequest request) {
        // Rebuilds the requested address so login can send the user back; a request URL ending
        // /admin with query tab=2 becomes .../admin?tab=2.
        StringBuffer builder = request.getRequestURL();
        if (request.getQueryString() != null) {
            builder.append("?");
            builder.append(request.getQueryString());
        }
        // If the combined string is not a valid URI, URI.create throws IllegalArgumentException.
        return URI.create(builder.toString());
    }

    private Map<String, Object> createVelocityContext() {
        // Returns a fresh empty map for each request; subclasses cannot add entries because this
        // method is private.
        return new HashMap<>();
    }
}
