package com.tngtech.confluence.plugins;

import com.tngtech.confluence.plugins.view.AbstractElement;
import com.tngtech.confluence.plugins.view.RenderHelper;

/**
 * Documents, on a page meant to be included with parameters, what that page expects: the macro's
 * body is shown as that description under a bold title.
 */
public class ParamIncludeDescriptionDelegate {
    private final I18N i18n;

    public ParamIncludeDescriptionDelegate(I18N i18n) {
        this.i18n = i18n;
    }

    public String execute(String body, RenderHelper renderHelper) {
        String title = String.format(renderHelper.getBoldTextFormat(), i18n.getText("com.tngtech.confluence.plugins.param-include-description.title"));
        return renderHelper.display(new AbstractElement(title, body == null ? "" : body) {
        });
    }
}
