// Part of the stand-in host: reads every atlassian-plugin.xml on the classpath.
package standin.host;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class PluginDescriptors {
    /** User data of a descriptor's root element: the URL of the jar (or folder) holding it. */
    public static final String JAR = "jar";

    private static List<Element> plugins;

    private PluginDescriptors() {
    }

    /** The root element of each plugin descriptor. */
    public static synchronized List<Element> all() {
        if (plugins == null) {
            List<Element> found = new ArrayList<>();
            try {
                ClassLoader loader = PluginDescriptors.class.getClassLoader();
                for (URL url : Collections.list(loader.getResources("atlassian-plugin.xml"))) {
                    try (InputStream in = url.openStream()) {
                        Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                        plugin.setUserData(JAR, new URL(url, "."), null);
                        found.add(plugin);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the plugin descriptors", e);
            }
            plugins = found;
        }
        return plugins;
    }

    /** The child elements of a plugin (or module) element with the given tag name. */
    public static List<Element> children(Element parent, String tagName) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(tagName)) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** The locations of the i18n bundles that the plugins declare. */
    public static List<String> i18nBundles() {
        List<String> bundles = new ArrayList<>();
        for (Element plugin : all()) {
            for (Element resource : children(plugin, "resource")) {
                if ("i18n".equals(resource.getAttribute("type"))) {
                    bundles.add(resource.getAttribute("location"));
                }
            }
        }
        return bundles;
    }
}
