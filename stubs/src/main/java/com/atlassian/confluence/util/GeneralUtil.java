// Stand-in for Atlassian's com.atlassian.confluence.util.GeneralUtil: the host's version, from the
// system property confluence.version (default 10.0.0), the global settings and HTML escaping.
package com.atlassian.confluence.util;

import com.atlassian.confluence.setup.settings.Settings;

import org.owasp.encoder.Encode;

public final class GeneralUtil {
    private GeneralUtil() {
    }

    public static String getVersionNumber() {
        return System.getProperty("confluence.version", "10.0.0");
    }

    public static Settings getGlobalSettings() {
        return new Settings();
    }

    public static String htmlEncode(String text) {
        return text == null ? null : Encode.forHtml(text);
    }
}
