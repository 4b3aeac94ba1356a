package com.tngtech.confluence.plugins;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the app's translations, from its i18n bundle. A key without translation gives the key.
 */
public class I18N {
    private static final String BUNDLE = "com.tngtech.confluence.plugins.paramincludedescription.i18n.param-include-description";

    private final ResourceBundle bundle;

    public I18N() {
        this.bundle = ResourceBundle.getBundle(BUNDLE);
    }

    public String getText(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
