/*
 * Spring configuration that exposes four platform services as beans, each fetched from the OSGi
 * registry through importOsgiService so other components can inject them. It also pulls in the
 * LicenseBeans configuration through @Import.
 */
package com.tngtech.confluence.plugins.tableenhancer.spring;

import static com.atlassian.plugins.osgi.javaconfig.OsgiServices.importOsgiService;

import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.tngtech.atlassian.license.util.LicenseBeans;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration()
@Import({LicenseBeans.class})
public class AtlassianBeans {

  @Bean
  public PageBuilderService pageBuilderService() {
    return importOsgiService(PageBuilderService.class);
  }

  @Bean
  public XhtmlContent xhtmlContent() {
    return importOsgiService(XhtmlContent.class);
  }

  // Spring names each bean after its method. This one is therefore called "i18NResolver", with a
  // capital N, which matters to any lookup by name.
  @Bean
  public I18nResolver i18NResolver() {
    return importOsgiService(I18nResolver.class);
  }

  @Bean
  public TemplateRenderer templateRenderer() {
    return importOsgiService(TemplateRenderer.class);
  }

}
