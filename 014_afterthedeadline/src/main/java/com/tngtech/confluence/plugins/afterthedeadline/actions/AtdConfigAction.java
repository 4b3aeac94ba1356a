/*
 * Backs the admin form for the spell-check settings: doDefault copies the stored server URL and
 * toolbar flag into the form fields, validate checks the submitted URL, and execute writes the
 * fields back through the settings manager. The settings manager must be injected before either
 * action method runs, because both read from it.
 */
package com.tngtech.confluence.plugins.afterthedeadline.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.tngtech.confluence.plugins.afterthedeadline.settings.AtDSettings;
import com.tngtech.confluence.plugins.afterthedeadline.settings.AtDSettingsManager;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class AtdConfigAction extends ConfluenceActionSupport {
	private static final long serialVersionUID = 1L;

	private String atdServer;
	private boolean showToolbarButtonInFirstRow;

	private AtDSettingsManager atdSettingsManager;

	public void setAtDSettingsManager(AtDSettingsManager atdSettingsManager) {
		this.atdSettingsManager = atdSettingsManager;
	}

	public void setAtDServer(String atdServer) {
		this.atdServer = atdServer;
	}

	public String getAtDServer() {
		return atdServer;
	}

	public void setShowToolbarButtonInFirstRow(
			boolean showToolbarInFirstRow) {
		this.showToolbarButtonInFirstRow = showToolbarInFirstRow;
	}

	public boolean getShowToolbarButtonInFirstRow() {
		return showToolbarButtonInFirstRow;
	}

	@Override
	public String execute() {
		AtDSettings settings = atdSettingsManager.getSettings();
		settings.setAtDServer(getAtDServer());
		// The form's first-row flag is written unchanged into the second-toolbar setting, and
		// doDefault reads it back the same way, so the checkbox round-trips.
		settings.setShowButtonOnSecondToolbar(getShowToolbarButtonInFirstRow());
		atdSettingsManager.saveSettings(settings);
		addActionMessage(getText("atd.config.saved"));
		return SUCCESS;
	}

	@Override
	public String doDefault() {
		AtDSettings settings = atdSettingsManager.getSettings();
		setAtDServer(settings.getAtDServer());
		setShowToolbarButtonInFirstRow(settings.getShowButtonOnSecondToolbar());
		return SUCCESS;
	}

	@Override
	public void validate() {
		super.validate();

		Pattern urlPattern = Pattern.compile("https?://.*");
		String atdServer = getAtDServer();
		if(!urlPattern.matcher(atdServer).matches()) {
			addFieldError("atdServer", getText("atd.config.atdserver.error", new String[] {StringEscapeUtils.escapeHtml(atdServer)}));
		}
	}
}
