/*
 * Confluence macro that renders an image dark-mode and rotation view in an iframe for the page
 * being converted. When the license check fails, it instead returns a license warning followed by
 * the macro body. Otherwise the page id is taken from the conversion context and added to the
 * parameters before iframe rendering, so the iframe content knows which page it belongs to.
 * Rendering stops with a localized error when the context has no entity.
 */
package com.tngtech.confluence.plugins.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.plugin.services.VelocityHelperService;
import com.atlassian.sal.api.message.I18nResolver;
import com.tngtech.atlassian.apps.util.iframe.confluence.iframe.macro.IFrameMacro;
import com.tngtech.confluence.plugins.macro.service.LicenseWarningService;

import java.util.Collections;
import java.util.Map;

public class ImageDarkModeAndRotationMacro extends IFrameMacro {
    private final LicenseWarningService licenseWarningService;
    private final I18nResolver i18n;

    public ImageDarkModeAndRotationMacro(
            LicenseWarningService licenseWarningService,
            I18nResolver i18n,
            VelocityHelperService velocityHelperService
    ) {
        super("image-dark-mode-and-rotation", velocityHelperService);
        this.licenseWarningService = licenseWarningService;
        this.i18n = i18n;
    }

    @Override
    public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext) throws MacroExecutionException {
        // The warning is empty for output types other than preview and display, so in those cases
        // only the body is returned.
        if (licenseWarningService.isInvalidLicense()) {
            return licenseWarningService.createRenderedLicenseWarningForPreviewAndDisplay(
                    conversionContext,
                    "com.tngtech.confluence.plugins.rotate-images.image-dark-mode-and-rotation.label"
            ) + body;
        }

        if (conversionContext.getEntity() == null) {
            throw new MacroExecutionException(
                    i18n.getText("com.tngtech.confluence.plugins.rotate-images.macro.error.pageId")
            );
        }
        // This writes into the caller's parameter map, and a pageId value already present there is
        // overwritten.
        parameters.put("pageId", conversionContext.getEntity().getIdAsString());
        return renderInIframe(
                "com.tngtech.confluence.plugins.rotate-images",
                parameters,
                Collections.singletonList("com.tngtech.confluence.plugins.rotate-images:entrypoint-imageDarkModeMacroDisplay")
        );
    }

    @Override
    public Macro.BodyType getBodyType() {
        // Declaring no body means editors insert the macro without body content, and the iframe
        // output does not depend on one.
        return Macro.BodyType.NONE;
    }

    @Override
    public Macro.OutputType getOutputType() {
        return Macro.OutputType.BLOCK;
    }
}
