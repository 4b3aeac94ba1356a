/*
 * Runs the table-enhancer macro on a page body that is already rendered to view HTML. It checks
 * the license, parses the macro parameters into Options, puts any warnings above the body,
 * registers the needed web resources, and hands the body to EnhancerService to enhance its tables.
 */
package com.tngtech.confluence.plugins.tableenhancer;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.macro.annotation.Format;
import com.atlassian.confluence.content.render.xhtml.macro.annotation.RequiresFormat;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.tngtech.atlassian.license.util.LicenseService;

import java.util.Map;

public class TableenhancerMacro implements Macro {

    private final EnhancerService enhancerService;
    private final OptionService optionService;
    private final I18nService i18nService;
    private final LicenseService licenseService;

    public TableenhancerMacro(EnhancerService enhancerService,
            OptionService optionService, I18nService i18nService, LicenseService licenseService) {
        this.enhancerService = enhancerService;
        this.optionService = optionService;
        this.i18nService = i18nService;
        this.licenseService = licenseService;
    }

    @RequiresFormat(Format.View)
    @Override
    public String execute(final Map<String, String> parameters, String body, ConversionContext conversionContext)
            throws MacroExecutionException {
        // Outside dev mode, an invalid license returns the warning followed by the unchanged body,
        // skipping option parsing and enhancement.
        if (!licenseService.isDevMode() && !licenseService.isValid()) {
            return enhancerService.createRenderedWarning(i18nService.noValidLicense(), conversionContext) + body;
        }
        final Options options = optionService.parse(parameters, conversionContext);

        // Each warning is prepended, so warnings appear in reverse order: warnings A then B render
        // as B, A, body.
        for (String warningMessage : options.getWarningMessages()) {
            body = enhancerService.createRenderedWarning(warningMessage, conversionContext) + body;
        }

        enhancerService.prepareWebResourcesFor(options);

        return enhancerService.enhanceTables(options, body, conversionContext);
    }

    /**
     * The macro takes a rich-text body, which execute receives as view HTML because of
     * RequiresFormat.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.RICH_TEXT;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }
}
