/*
 * Imports the i18n resolver and XhtmlContent as OSGi services. It builds the licence warning,
 * permission and response-helper beans from them and from beans such as LicenseService and
 * PermissionManager defined in other configurations. The permission variant is chosen once, when
 * Spring creates the CustomPermissionManager bean, and PermissionService receives whichever one
 * was chosen through that type.
 */
package com.tngtech.confluence.plugins.spring;

import static com.atlassian.plugins.osgi.javaconfig.OsgiServices.importOsgiService;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.message.I18nResolver;
import com.tngtech.atlassian.apps.util.iframe.confluence.iframe.spring.ConfluenceIFrameBeans;
import com.tngtech.atlassian.compat.common.response.ResponseHelper;
import com.tngtech.atlassian.compat.confluence10.permissions.PermissionManagerWrapperConfluence10;
import com.tngtech.atlassian.compat.confluence10.response.ResponseBuilderJakarta;
import com.tngtech.atlassian.compat.confluence9.permissions.PermissionManagerWrapperConfluence9;
import com.tngtech.atlassian.license.util.LicenseService;
import com.tngtech.confluence.plugins.macro.service.LicenseWarningService;
import com.tngtech.confluence.plugins.permissions.PermissionService;
import com.tngtech.confluence.plugins.permissions.compatibility.CustomPermissionManager;
import com.tngtech.confluence.plugins.permissions.compatibility.CustomPermissionManagerConfluence10;
import com.tngtech.confluence.plugins.permissions.compatibility.CustomPermissionManagerConfluence9;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The rotate-images app's classes, with the permission manager of the running Confluence (the
 * Confluence 10 one from 10 on, the Confluence 9 one below) and the jakarta REST response builder,
 * as the host serves REST through jakarta JAX-RS on every version.
 */
@Configuration
@Import({AppBeans.class, AtlassianBeans.class, ConfluenceIFrameBeans.class})
public class RotateImagesBeans {

    // Parses the text before the first dot as the major version: "9.2.1" gives 9, so false, and
    // "10.0.2" gives 10, so true. A version without a dot is parsed whole, and a non-numeric first
    // part throws NumberFormatException.
    private static boolean isConfluence10OrLater() {
        return Integer.parseInt(GeneralUtil.getVersionNumber().split("\\.")[0]) >= 10;
    }

    @Bean
    public I18nResolver i18nResolver() {
        return importOsgiService(I18nResolver.class);
    }

    @Bean
    public XhtmlContent xhtmlContent() {
        return importOsgiService(XhtmlContent.class);
    }

    // Spring fills each parameter by type, from the beans declared here or in the imported
    // configurations.
    @Bean
    public LicenseWarningService licenseWarningService(LicenseService licenseService, I18nResolver i18nResolver,
            XhtmlContent xhtmlContent) {
        return new LicenseWarningService(licenseService, i18nResolver, xhtmlContent);
    }

    @Bean
    public CustomPermissionManager customPermissionManager(PermissionManager permissionManager) {
        // Both branches wrap the same host PermissionManager, each in the wrapper of its own
        // version.
        if (isConfluence10OrLater()) {
            return new CustomPermissionManagerConfluence10(new PermissionManagerWrapperConfluence10(permissionManager));
        }
        return new CustomPermissionManagerConfluence9(new PermissionManagerWrapperConfluence9(permissionManager));
    }

    @Bean
    public PermissionService permissionService(CustomPermissionManager customPermissionManager) {
        return new PermissionService(customPermissionManager);
    }

    // Any bean taking a ResponseHelper gets builders whose build() yields jakarta Responses.
    @Bean
    public ResponseHelper responseHelper() {
        return new ResponseHelper(new ResponseBuilderJakarta.Factory());
    }
}
