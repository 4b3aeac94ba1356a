// Stand-in for Atlassian's com.atlassian.confluence.setup.settings.SettingsManager.
package com.atlassian.confluence.setup.settings;

public class SettingsManager {
    public Settings getGlobalSettings() {
        return new Settings();
    }
}
