// Part of the stand-in host: serves each plugin's <rest path version> module under
// /rest/PATH/VERSION/ through Jersey (jakarta). The module's packages are scanned for resources
// (@Path) and providers (@Provider: filters, exception mappers), created as the host creates modules.
package standin.host;

import jakarta.ws.rs.Path;
import jakarta.ws.rs.ext.Provider;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Element;

public final class RestModules {
    private RestModules() {
    }

    public static void mount(Host host, ServletContextHandler context) {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
        scanner.addIncludeFilter(new AnnotationTypeFilter(Provider.class));
        for (Plugin plugin : host.getPlugins()) {
            for (Element rest : plugin.modules("rest")) {
                ResourceConfig config = new ResourceConfig();
                for (Element pack : PluginDescriptors.children(rest, "package")) {
                    for (BeanDefinition found : scanner.findCandidateComponents(pack.getTextContent().trim())) {
                        config.register(plugin.create(found.getBeanClassName()));
                    }
                }
                context.addServlet(new ServletHolder(new ServletContainer(config)),
                        "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*");
            }
        }
    }
}
