// Part of the stand-in host: texts from the i18n bundles the plugin descriptors declare; a missing
// key gives the key.
package standin.host;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class I18n {
    private I18n() {
    }

    public static String getText(Locale locale, String key, Object... args) {
        for (String bundle : PluginDescriptors.i18nBundles()) {
            try {
                String text = ResourceBundle.getBundle(bundle.replace('/', '.'), locale, I18n.class.getClassLoader(),
                        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
                return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
            } catch (MissingResourceException e) {
                // not in this bundle
            }
        }
        return key;
    }
}
