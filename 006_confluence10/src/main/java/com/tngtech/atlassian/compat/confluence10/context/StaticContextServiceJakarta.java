/*
 * Implements StaticHttpContextService on the request that a new StaticHttpContext reports as
 * active. Every call builds a fresh StaticHttpContext, so getParameter looks the request up twice.
 */
package com.tngtech.atlassian.compat.confluence10.context;

import com.atlassian.confluence.web.context.StaticHttpContext;
import com.tngtech.atlassian.compat.common.context.StaticHttpContextService;

import jakarta.servlet.http.HttpServletRequest;

public class StaticContextServiceJakarta implements StaticHttpContextService {

    public static HttpServletRequest getRequest() {
        StaticHttpContext staticHttpContext = new StaticHttpContext();
        return staticHttpContext.getActiveRequest();
    }

    @Override
    public Boolean hasRequest() {
        // True only when an active request exists at the moment of the call.
        return getRequest() != null;
    }

    @Override
    public String getParameter(String parameterName) {
        // With no active request, the parameter reads as null instead of failing.
        if (getRequest() != null) {
            return getRequest().getParameter(parameterName);
        }
        return null;
    }

    @Override
    public String[] getParameterValues(String parameterName) {
        return getRequest().getParameterValues(parameterName);
    }

}
