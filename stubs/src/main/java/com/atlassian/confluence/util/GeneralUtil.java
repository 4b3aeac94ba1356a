// Stand-in for Atlassian's com.atlassian.confluence.util.GeneralUtil: the host's version, from the
// system property confluence.version (default 10.0.0).
package com.atlassian.confluence.util;

public final class GeneralUtil {
    private GeneralUtil() {
    }

    public static String getVersionNumber() {
        return System.getProperty("confluence.version", "10.0.0");
    }
}
