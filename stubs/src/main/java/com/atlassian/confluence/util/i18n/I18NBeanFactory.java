// Stand-in for Atlassian's com.atlassian.confluence.util.i18n.I18NBeanFactory.
package com.atlassian.confluence.util.i18n;

import java.util.Locale;

public class I18NBeanFactory {
    public I18NBean getI18NBean(Locale locale) {
        return new I18NBean(locale);
    }
}
