package com.tngtech.confluence.plugins;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.macro.annotation.Format;
import com.atlassian.confluence.content.render.xhtml.macro.annotation.RequiresFormat;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.tngtech.confluence.plugins.view.RenderHelper;
import com.tngtech.confluence.plugins.view.XhtmlRenderHelper;

import java.util.Map;

/**
 * XHTML macro that hands its rich-text body to the ParamIncludeDescriptionDelegate for rendering.
 */
public class XhtmlParamIncludeDescriptionMacro implements Macro {

    private final XhtmlContent xhtmlUtils;

    private ParamIncludeDescriptionDelegate delegate;

    /**
     * Constructor
     *
     * @param xhtmlUtils Handle to the Confluence XHTML Content
     */
    public XhtmlParamIncludeDescriptionMacro(XhtmlContent xhtmlUtils) {
        this.delegate = new ParamIncludeDescriptionDelegate(new I18N());
        this.xhtmlUtils = xhtmlUtils;
    }

    /**
     * Constructor
     *
     * @param xhtmlUtils Handle to the Confluence XHTML Content
     * @param i18n       Access to translations
     */
    public XhtmlParamIncludeDescriptionMacro(XhtmlContent xhtmlUtils, I18N i18n) {
        this.delegate = new ParamIncludeDescriptionDelegate(i18n);
        this.xhtmlUtils = xhtmlUtils;
    }

    @RequiresFormat(Format.Storage)
    public String execute(Map<String, String> parameters, String body, ConversionContext context) {
        RenderHelper renderHelper = new XhtmlRenderHelper(xhtmlUtils, context);
        return delegate.execute(body, renderHelper);
    }

    public BodyType getBodyType() {
        return BodyType.RICH_TEXT;
    }

    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }

}
