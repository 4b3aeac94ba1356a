// Stand-in for Atlassian's com.atlassian.core.util.ClassLoaderUtils.
package com.atlassian.core.util;

import java.io.InputStream;

public final class ClassLoaderUtils {
    private ClassLoaderUtils() {
    }

    public static InputStream getResourceAsStream(String resourceName, Class<?> callingClass) {
        InputStream in = Thread.currentThread().getContextClassLoader() == null ? null
                : Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
        return in != null ? in : callingClass.getClassLoader().getResourceAsStream(resourceName);
    }
}
