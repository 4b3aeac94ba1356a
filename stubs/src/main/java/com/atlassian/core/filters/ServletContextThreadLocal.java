// Stand-in for Atlassian's com.atlassian.core.filters.ServletContextThreadLocal: the request the
// host is serving on this thread.
package com.atlassian.core.filters;

import jakarta.servlet.http.HttpServletRequest;

public final class ServletContextThreadLocal {
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    private ServletContextThreadLocal() {
    }

    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }

    public static void setRequest(HttpServletRequest request) {
        REQUEST.set(request);
    }
}
