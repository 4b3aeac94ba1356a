// Stand-in for Atlassian's com.atlassian.confluence.util.i18n.I18NBean: texts of one locale.
package com.atlassian.confluence.util.i18n;

import standin.host.I18n;

import java.util.Locale;

public class I18NBean {
    private final Locale locale;

    public I18NBean(Locale locale) {
        this.locale = locale;
    }

    public String getText(String key) {
        return I18n.getText(locale, key);
    }
}
