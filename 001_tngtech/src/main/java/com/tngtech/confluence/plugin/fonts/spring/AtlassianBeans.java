/*
 * Spring configuration that exposes host Confluence services as beans by importing them from OSGi.
 * These cover settings, XHTML content conversion, i18n text and template rendering. It also pulls
 * in the licence configuration from LicenseBeans.
 */
package com.tngtech.confluence.plugin.fonts.spring;

import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.tngtech.atlassian.license.util.LicenseBeans;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(LicenseBeans.class)
public class AtlassianBeans {
  @Bean
  public SettingsManager settingsManager() {
    return OsgiServices.importOsgiService(SettingsManager.class);
  }

  @Bean
  public XhtmlContent xhtmlContent() {
    return OsgiServices.importOsgiService(XhtmlContent.class);
  }

  @Bean
  public I18nResolver i18nResolver() {
    return OsgiServices.importOsgiService(I18nResolver.class);
  }

  /**
   * TemplateRenderer is the type both OSS licence servlets take in their constructors.
   */
  @Bean
  public TemplateRenderer templateRenderer() {
    return OsgiServices.importOsgiService(TemplateRenderer.class);
  }
}
