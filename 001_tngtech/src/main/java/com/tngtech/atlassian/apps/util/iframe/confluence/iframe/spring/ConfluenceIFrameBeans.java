/*
 * Spring configuration that adds Confluence-specific beans to the inherited IFrameBeans setup. It
 * imports the host's VelocityHelperService from OSGi and wraps it in a ConfluenceVelocityService.
 */
package com.tngtech.atlassian.apps.util.iframe.confluence.iframe.spring;

import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;
import com.tngtech.atlassian.apps.util.iframe.VelocityService;
import com.tngtech.atlassian.apps.util.iframe.confluence.iframe.ConfluenceVelocityService;
import com.tngtech.atlassian.apps.util.iframe.spring.IFrameBeans;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConfluenceIFrameBeans extends IFrameBeans {
	/**
	 * Spring fills the parameter with the bean from velocityHelperService() below, so the wrapper
	 * uses the imported host service.
	 */
	@Bean
	public VelocityService velocityService(VelocityHelperService velocityHelperService) {
		return new ConfluenceVelocityService(velocityHelperService);
	}

	@Bean
	public VelocityHelperService velocityHelperService() {
		return OsgiServices.importOsgiService(VelocityHelperService.class);
	}
}
