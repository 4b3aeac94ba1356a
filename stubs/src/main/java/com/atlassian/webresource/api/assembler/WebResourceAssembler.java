// Stand-in for Atlassian's com.atlassian.webresource.api.assembler.WebResourceAssembler: collects
// the required web resources (by complete key or by context) from the plugin descriptors.
package com.atlassian.webresource.api.assembler;

import com.atlassian.webresource.api.assembler.resource.PluginCssResource;
import com.atlassian.webresource.api.assembler.resource.PluginJsResource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import org.w3c.dom.Element;

import standin.host.PluginDescriptors;

public class WebResourceAssembler {
    private final List<WebResource> included = new ArrayList<>();

    public WebResourceAssembler resources() {
        return this;
    }

    public WebResourceAssembler assembled() {
        return this;
    }

    public void requireWebResource(String completeKey) {
        include((key, module) -> completeKey.equals(key));
    }

    public void requireContext(String context) {
        include((key, module) -> PluginDescriptors.children(module, "context").stream()
                .anyMatch(c -> c.getTextContent().trim().equals(context)));
    }

    /**
     * Dependencies of the matched modules are not added, and requiring the same key twice lists
     * its files twice, unlike the real assembler, which adds dependencies and includes each
     * resource once.
     */
    private void include(BiPredicate<String, Element> wanted) {
        for (Element plugin : PluginDescriptors.all()) {
            for (Element module : PluginDescriptors.children(plugin, "web-resource")) {
                String completeKey = plugin.getAttribute("key") + ":" + module.getAttribute("key");
                if (!wanted.test(completeKey, module)) {
                    continue;
                }
                for (Element resource : PluginDescriptors.children(module, "resource")) {
                    String name = resource.getAttribute("name");
                    if (name.endsWith(".js")) {
                        included.add(new PluginJsResource(completeKey, name));
                    } else if (name.endsWith(".css")) {
                        included.add(new PluginCssResource(completeKey, name));
                    }
                }
            }
        }
    }

    public WebResourceSet drainIncludedResources() {
        WebResourceSet set = new WebResourceSet(new ArrayList<>(included));
        included.clear();
        return set;
    }
}
