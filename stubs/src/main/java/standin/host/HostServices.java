// Part of the stand-in host: the host's own services (stand-ins of Confluence's), in one Spring
// context that is the parent of every plugin's context and answers OsgiServices.importOsgiService.
// Its PluginLicenseManager answers that no licence is installed, always.
package standin.host;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.content.ContentEntityExcerpter;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.importexport.resource.ExportDownloadResourceManager;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.confluence.rest.v2.api.exception.ServiceExceptionMapper;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.confluence.util.longrunning.LongRunningTaskManager;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.license.BaseLicenseDetails;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.util.Option;
import com.atlassian.webresource.api.assembler.PageBuilderService;

import java.beans.Introspector;
import java.util.List;

import org.springframework.context.support.GenericApplicationContext;

public final class HostServices {
    private static GenericApplicationContext context;

    private HostServices() {
    }

    public static synchronized GenericApplicationContext get() {
        if (context == null) {
            context = create();
        }
        return context;
    }

    private static GenericApplicationContext create() {
        GenericApplicationContext services = new GenericApplicationContext();
        services.registerBean("pluginLicenseManager", PluginLicenseManager.class, () -> Option::none);
        // Each product licence reports Data Center unless the system property
        // confluence.dataCenter is set to a value other than true (case aside); Confluence itself
        // reports what its installed licence says.
        boolean dataCenter = Boolean.parseBoolean(System.getProperty("confluence.dataCenter", "true"));
        BaseLicenseDetails productLicense = () -> dataCenter;
        services.registerBean("licenseHandler", LicenseHandler.class, () -> () -> List.of(productLicense));
        for (Class<?> type : List.of(BootstrapManager.class, BandanaManager.class, CacheManager.class,
                I18NBeanFactory.class, I18nResolver.class, TemplateRenderer.class, UserAccessor.class,
                UserManager.class, LoginUriProvider.class, WebSudoManager.class, PermissionManager.class,
                ContentPermissionManager.class, PageManager.class, ContentEntityExcerpter.class,
                SpaceManager.class, AttachmentManager.class, LongRunningTaskManager.class,
                ServiceExceptionMapper.class, ExportDownloadResourceManager.class, SettingsManager.class,
                XhtmlContent.class, ApplicationProperties.class, VelocityHelperService.class, PageBuilderService.class)) {
            services.registerBean(Introspector.decapitalize(type.getSimpleName()), type);
        }
        services.refresh();
        UserAccessor users = services.getBean(UserAccessor.class);
        users.addUser(new ConfluenceUser("admin", "Administrator", true));
        users.addUser(new ConfluenceUser("user", "Plain User", false));
        return services;
    }
}
