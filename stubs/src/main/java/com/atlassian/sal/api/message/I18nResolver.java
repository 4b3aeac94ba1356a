// Stand-in for Atlassian's com.atlassian.sal.api.message.I18nResolver.
package com.atlassian.sal.api.message;

import standin.host.I18n;

import java.io.Serializable;
import java.util.Locale;

public class I18nResolver {
    public String getText(String key, Serializable... arguments) {
        // The JVM's locale, not the user's.
        return I18n.getText(Locale.getDefault(), key, (Object[]) arguments);
    }
}
