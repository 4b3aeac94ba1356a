// Part of the stand-in host: a module's <restrict version="[10,)"/> (or "(,10)") limits it to the
// host's Confluence major versions (system property confluence.version, default 10.0.0).
package standin.host;

import com.atlassian.confluence.util.GeneralUtil;

import org.w3c.dom.Element;

public final class Restrictions {
    private Restrictions() {
    }

    public static boolean apply(Element module) {
        int major = Integer.parseInt(GeneralUtil.getVersionNumber().split("\\.")[0]);
        for (Element restrict : PluginDescriptors.children(module, "restrict")) {
            String[] range = restrict.getAttribute("version").replaceAll("[\\[\\]()]", "").split(",", -1);
            if (!range[0].isBlank() && major < Integer.parseInt(range[0].trim())) {
                return false;
            }
            if (!range[1].isBlank() && major >= Integer.parseInt(range[1].trim())) {
                return false;
            }
        }
        return true;
    }
}
