// Stand-in for Atlassian's com.atlassian.sal.api.websudo.WebSudoManager: a request is in a WebSudo
// session when its HTTP session holds the attribute SESSION_ATTRIBUTE; otherwise it is sent to the
// host's WebSudo prompt.
package com.atlassian.sal.api.websudo;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WebSudoManager {
    public static final String SESSION_ATTRIBUTE = "websudo.granted";

    public void willExecuteWebSudoRequest(HttpServletRequest request) throws WebSudoSessionException {
        HttpSession session = request.getSession(false);
        if (session == null || session.getAttribute(SESSION_ATTRIBUTE) == null) {
            throw new WebSudoSessionException("No WebSudo session");
        }
    }

    public void enforceWebSudoProtection(HttpServletRequest request, HttpServletResponse response) {
        try {
            response.sendRedirect(request.getContextPath() + "/authenticate.action?destination="
                    + URLEncoder.encode(request.getRequestURI()
                    + (request.getQueryString() == null ? "" : "?" + request.getQueryString()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
