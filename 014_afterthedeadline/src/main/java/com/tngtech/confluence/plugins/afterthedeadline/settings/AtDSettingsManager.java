package com.tngtech.confluence.plugins.afterthedeadline.settings;

public interface AtDSettingsManager {
	
	/**
	 * Saves the given settings.
	 */
	void saveSettings(AtDSettings settings);
	
	/**
	 * @return the current settings.
	 */
	AtDSettings getSettings();
}
