/*
 * Decides whether the plugin license counts as invalid and, if so, builds rendered view markup for
 * a Confluence warning macro that names the affected macro. The warning is assembled as a macro
 * definition with a localized title and body, then converted to view HTML through XhtmlContent. It
 * is produced only for preview and display output types.
 */
package com.tngtech.confluence.plugins.macro.service;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.ConversionContextOutputType;
import com.atlassian.confluence.content.render.xhtml.Streamables;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.message.I18nResolver;
import com.tngtech.atlassian.license.util.LicenseService;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LicenseWarningService {
    private final LicenseService licenseService;
    private final I18nResolver i18nResolver;
    private final XhtmlContent xhtmlContent;

    public LicenseWarningService(
            LicenseService licenseService,
            I18nResolver i18nResolver,
            XhtmlContent xhtmlContent
    ) {
        this.licenseService = licenseService;
        this.i18nResolver = i18nResolver;
        this.xhtmlContent = xhtmlContent;
    }

    public boolean isInvalidLicense() {
        // A license counts as invalid only when it is not valid and dev mode is off, so dev mode
        // suppresses the warning.
        return !licenseService.isValid() && !licenseService.isDevMode();
    }

    public String createRenderedLicenseWarningForPreviewAndDisplay(
            ConversionContext conversionContext,
            String i18nMacroLabelKey
    ) throws MacroExecutionException {
        try {
            // Any other output type gets an empty string, so callers that append content after the
            // warning see only that content.
            if (!isPreviewOrDisplayOutputType(conversionContext.getOutputType())) {
                return "";
            }

            Map<String, String> parameters = new HashMap<>();
            // The same localized label serves as the warning title and as the argument substituted
            // into the invalid-license text.
            parameters.put("title", i18nResolver.getText(i18nMacroLabelKey));
            MacroDefinition warningMacro = MacroDefinition.builder()
                    .withName("warning")
                    .withMacroBody(
                            RichTextMacroBody.withStorage(
                                    Streamables.from(
                                            i18nResolver.getText(
                                                    "com.tngtech.confluence.plugins.rotate-images.image-dark-mode-and-rotation.warning.license.invalid",
                                                    i18nResolver.getText(i18nMacroLabelKey)
                                            )
                                    )
                            )
                    )
                    .withParameters(parameters)
                    .build();
            // Any XhtmlException from building or converting the definition is wrapped in
            // MacroExecutionException, so macro callers handle a single exception type.
            return xhtmlContent.convertMacroDefinitionToView(warningMacro, conversionContext);
        } catch (XhtmlException e) {
            throw new MacroExecutionException(e);
        }
    }

    private boolean isPreviewOrDisplayOutputType(String outputType) {
        // outputType must not be null, because calling equals on null throws a
        // NullPointerException instead of returning false.
        return outputType.equals(ConversionContextOutputType.PREVIEW.value())
                || outputType.equals(ConversionContextOutputType.DISPLAY.value());
    }
}
