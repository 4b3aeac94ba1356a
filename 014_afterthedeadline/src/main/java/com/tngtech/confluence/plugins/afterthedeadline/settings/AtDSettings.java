/*
 * Holds the plugin's two settings, the checking server's base URL and whether the editor button
 * goes on the second toolbar row, with value equality over both.
 */
package com.tngtech.confluence.plugins.afterthedeadline.settings;

import java.io.Serializable;

public class AtDSettings implements Serializable {
	private static final long serialVersionUID = 123176460369826281L;
	private String atdServer;
	private boolean showButtonOnSecondToolbar;

	public AtDSettings() {
		atdServer = "http://localhost:1059";
		showButtonOnSecondToolbar = false;
	}

	/**
	 * Copy constructor the settings manager uses to hand out and cache independent instances.
	 */
	public AtDSettings(AtDSettings settings) {
		this.atdServer = settings.atdServer;
		this.showButtonOnSecondToolbar = settings.showButtonOnSecondToolbar;

	}

	public String getAtDServer() {
		return atdServer;
	}

	public void setAtDServer(String atdServer) {
		// Remove trailing slash, or else the URL will look like this: http://atd//checkDocument
		if(atdServer.endsWith("/")) {
			atdServer = atdServer.substring(0, atdServer.length() - 1);
		}
		this.atdServer = atdServer;
	}

	public boolean getShowButtonOnSecondToolbar() {
		return showButtonOnSecondToolbar;
	}

	public void setShowButtonOnSecondToolbar(boolean showButtonOnSecondToolbar) {
		this.showButtonOnSecondToolbar = showButtonOnSecondToolbar;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o == null || getClass() != o.getClass()) {
			return false;
		} else {
			AtDSettings atdSettings = (AtDSettings) o;
			return atdServer.equals(atdSettings.atdServer)
					&& showButtonOnSecondToolbar == atdSettings.showButtonOnSecondToolbar;
		}
	}

	@Override
	public int hashCode() {
		int result = atdServer.hashCode();
		result = 31 * result + (showButtonOnSecondToolbar ? 1 : 0);
		return result;
	}
}
