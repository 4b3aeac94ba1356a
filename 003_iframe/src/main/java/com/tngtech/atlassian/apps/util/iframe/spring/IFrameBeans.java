/*
 * Spring configuration that imports PageBuilderService and ApplicationProperties from the OSGi
 * service registry as beans, and builds a SourceReplacer from the imported ApplicationProperties.
 */
package com.tngtech.atlassian.apps.util.iframe.spring;

import static com.atlassian.plugins.osgi.javaconfig.OsgiServices.importOsgiService;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.tngtech.atlassian.apps.util.iframe.util.SourceReplacer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class IFrameBeans {
    @Bean
    public PageBuilderService pageBuilderService() {
        return importOsgiService(PageBuilderService.class);
    }

    @Bean
    public ApplicationProperties applicationProperties() {
        return importOsgiService(ApplicationProperties.class);
    }

    @Bean
    public SourceReplacer sourceReplacer(ApplicationProperties applicationProperties) {
        return new SourceReplacer(applicationProperties);
    }
}
