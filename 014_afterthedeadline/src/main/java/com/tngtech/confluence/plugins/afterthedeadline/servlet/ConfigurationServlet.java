/*
 * Serves the client-side configuration for the editor spell checker. When a configuration
 * parameter is present, it builds a JSON object holding the toolbar row for the button and the
 * localized menu texts for US English and German. The response type is HTML when format=html and
 * JavaScript otherwise. The settings manager and the i18n factory are injected and are read on
 * each request.
 */
package com.tngtech.confluence.plugins.afterthedeadline.servlet;

import com.atlassian.confluence.json.parser.JSONObject;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.tngtech.confluence.plugins.afterthedeadline.settings.AtDSettings;
import com.tngtech.confluence.plugins.afterthedeadline.settings.AtDSettingsManager;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ConfigurationServlet extends HttpServlet {
	private static final long serialVersionUID = 1734392016838615015L;
	private static final Logger logger = Logger
			.getLogger(ConfigurationServlet.class);

	private AtDSettingsManager atdSettingsManager;
	private I18NBeanFactory i18nBeanFactory;

	public void setI18NBeanFactory(I18NBeanFactory i18nBeanFactory) {
		this.i18nBeanFactory = i18nBeanFactory;
	}

	public void setAtDSettingsManager(AtDSettingsManager atdSettingsManager) {
		this.atdSettingsManager = atdSettingsManager;
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			if("html".equals(request.getParameter("format"))) {
				response.setContentType("text/html");
			} else {
				response.setContentType("text/javascript");
			}
			// Without a configuration parameter nothing is written, leaving an empty body of the
			// chosen content type.
			if ((request.getParameter("configuration") != null)) {
				JSONObject jsonObject = new JSONObject();
				AtDSettings settings = atdSettingsManager.getSettings();
				// The stored flag selects the button row name: true gives theme_advanced_buttons2
				// and false gives theme_advanced_buttons1.
				String buttonRow = settings.getShowButtonOnSecondToolbar() ? "theme_advanced_buttons2"
						: "theme_advanced_buttons1";
				jsonObject.put("buttonrow", buttonRow);
				// append gathers both calls under i18n, so the client receives the US entry
				// followed by the German one.
				jsonObject.append("i18n", getLocalizedMessages(Locale.US));
				jsonObject.append("i18n", getLocalizedMessages(Locale.GERMANY));

				response.getWriter().print(jsonObject.toString());
			}
		} catch (Exception e) {
			// Any failure, including in the settings lookup or the translations, yields {} because
			// nothing has been printed before the final print.
			logger.error(e);
			// return an empty JSON object on error
			response.getWriter().print("{}");
		}
	}

	/**
	 * Wraps the translated texts for one locale as {code, messages}. Here code is the locale
	 * string, e.g. en_US for Locale.US and de_DE for Locale.GERMANY, and each message key is the
	 * resource key without its atd.i18n. prefix.
	 */
	private JSONObject getLocalizedMessages(Locale locale) throws Exception {
		I18NBean i18nBean = i18nBeanFactory.getI18NBean(locale);
		JSONObject messages = new JSONObject();
		messages.put("menu_title_spelling",
				i18nBean.getText("atd.i18n.menu_title_spelling"));
		messages.put("menu_title_repeated_word",
				i18nBean.getText("atd.i18n.menu_title_repeated_word"));

		messages.put("menu_option_explain",
				i18nBean.getText("atd.i18n.menu_option_explain"));
		messages.put("menu_option_ignore_once",
				i18nBean.getText("atd.i18n.menu_option_ignore_once"));
		messages.put("menu_option_ignore_always",
				i18nBean.getText("atd.i18n.menu_option_ignore_always"));
		messages.put("menu_option_ignore_all",
				i18nBean.getText("atd.i18n.menu_option_ignore_all"));

		messages.put("button_proofread_tooltip",
				i18nBean.getText("atd.i18n.button_proofread_tooltip"));

		messages.put("message_no_errors_found",
				i18nBean.getText("atd.i18n.message_no_errors_found"));
		messages.put("message_server_error",
				i18nBean.getText("atd.i18n.message_server_error"));
		JSONObject container = new JSONObject();
		container.put("code", locale.toString());
		container.put("messages", messages);
		return container;
	}
}
