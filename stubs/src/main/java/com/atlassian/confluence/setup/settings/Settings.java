// Stand-in for Atlassian's com.atlassian.confluence.setup.settings.Settings.
package com.atlassian.confluence.setup.settings;

public class Settings {
    public String getBaseUrl() {
        return System.getProperty("confluence.baseUrl", "http://localhost:8090");
    }
}
