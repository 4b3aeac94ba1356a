// Stand-in for Atlassian's com.atlassian.confluence.web.context.StaticHttpContext.
package com.atlassian.confluence.web.context;

import com.atlassian.core.filters.ServletContextThreadLocal;

import jakarta.servlet.http.HttpServletRequest;

public class StaticHttpContext {
    public HttpServletRequest getActiveRequest() {
        return ServletContextThreadLocal.getRequest();
    }
}
