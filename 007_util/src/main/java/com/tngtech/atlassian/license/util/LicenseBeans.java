/*
 * Wires licence checking into Spring: the plugin licence manager and the SAL licence handler are
 * imported as OSGi services, and Spring hands both beans, matched by parameter type, to the
 * constructor of the LicenseService bean that other configurations can use.
 */
package com.tngtech.atlassian.license.util;

import static com.atlassian.plugins.osgi.javaconfig.OsgiServices.importOsgiService;

import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.upm.api.license.PluginLicenseManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LicenseBeans {

    @Bean
    public PluginLicenseManager pluginLicenseManager() {
        return importOsgiService(PluginLicenseManager.class);
    }

    @Bean
    public LicenseHandler licenseHandler() {
        return importOsgiService(LicenseHandler.class);
    }

    @Bean
    public LicenseService licenseService(PluginLicenseManager pluginLicenseManager, LicenseHandler licenseHandler) {
        return new LicenseService(pluginLicenseManager, licenseHandler);
    }
}
