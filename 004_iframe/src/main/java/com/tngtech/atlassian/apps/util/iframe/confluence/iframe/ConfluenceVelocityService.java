/*
 * Adapts Confluence's Velocity helpers to VelocityService, supplying the macro default context,
 * reading product version details from Confluence's dotted version string, and rendering a
 * template into a writer.
 */
package com.tngtech.atlassian.apps.util.iframe.confluence.iframe;

import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.tngtech.atlassian.apps.util.iframe.VelocityService;

import java.io.Writer;
import java.util.Map;

public class ConfluenceVelocityService implements VelocityService {
    @Override
    public Map<String, Object> getDefaultContext() {
        return MacroUtils.defaultVelocityContext();
    }

    @Override
    public String getProduct() {
        return "Confluence";
    }

    @Override
    public int getMajorVersion() {
        // Uses the first dot-separated segment, so "5.10.2" gives 5; a non-numeric segment throws
        // NumberFormatException.
        return Integer.parseInt(GeneralUtil.getVersionNumber().split("\\.")[0]);
    }

    @Override
    public boolean isPreRelease() {
        // Checks only the third segment, so "7.0.0-m3" counts as a pre-release; fewer than three
        // segments throws ArrayIndexOutOfBoundsException.
        return GeneralUtil.getVersionNumber().split("\\.")[2].contains("m");
    }

    @Override
    public void render(String templateLocation, Map<String, Object> context, Writer writer) {
        VelocityUtils.writeRenderedTemplate(writer, templateLocation, context);
    }
}
