/*
 * Exposes the HTTP request that ServletContextThreadLocal holds for the current thread, through
 * one static method that delegates to it.
 */
package com.tngtech.atlassian.compat.confluence10.context;

import com.atlassian.core.filters.ServletContextThreadLocal;

import jakarta.servlet.http.HttpServletRequest;

public class ServletContextProvider {
    public static HttpServletRequest getRequest() {
        return ServletContextThreadLocal.getRequest();
    }
}
