/*
 * Spring Java configuration that exposes four Confluence host services as beans, each imported
 * from the OSGi service registry, and pulls in the beans declared by LicenseBeans. These types
 * match the AttachmentManager, PermissionManager, BootstrapManager and UserAccessor that
 * RotateImagesRestService takes in its constructor.
 */
package com.tngtech.confluence.plugins.spring;

import static com.atlassian.plugins.osgi.javaconfig.OsgiServices.importOsgiService;

import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.user.UserAccessor;
import com.tngtech.atlassian.license.util.LicenseBeans;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(LicenseBeans.class)
public class AtlassianBeans {

    @Bean
    public AttachmentManager attachmentManager() {
        return importOsgiService(AttachmentManager.class);
    }

    @Bean
    public PermissionManager permissionManager() {
        return importOsgiService(PermissionManager.class);
    }

    @Bean
    public BootstrapManager bootstrapManager() {
        return importOsgiService(BootstrapManager.class);
    }

    @Bean
    public UserAccessor userAccessor() {
        return importOsgiService(UserAccessor.class);
    }

}
