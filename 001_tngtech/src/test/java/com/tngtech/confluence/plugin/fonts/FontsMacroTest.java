/*
 * Tests the fonts macro in two setups. Run through the Host with no licence, it returns a licence
 * warning followed by the HTML-escaped body. Built by licensedMacro around a mocked licence that
 * reports valid, execute returns a style block with an @font-face rule and a span that carries the
 * font class and inline style. Each licensed test passes the shared CONTEXT to execute, then
 * checks the CSS it emits.
 */
package com.tngtech.confluence.plugin.fonts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.tngtech.atlassian.license.util.LicenseService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.host.Host;

class FontsMacroTest {
    /**
     * Shared conversion context that every direct execute call receives.
     */
    private static final ConversionContext CONTEXT = new ConversionContext(null, "display", "desktop");

    private static FontsMacro licensedMacro() {
        PluginLicense license = mock(PluginLicense.class);
        when(license.isValid()).thenReturn(true);
        // Lambda form of the licence manager that always yields the mocked valid licence, so
        // LicenseService sees a valid licence.
        PluginLicenseManager licensed = () -> Option.some(license);
        LicenseHandler handler = List::of;
        return new FontsMacro(new SettingsManager(), new XhtmlContent(), new I18nResolver(), new LicenseService(licensed, handler));
    }

    @Test
    void unlicensedTheHostShowsTheLicenceWarningAndTheEscapedBody() throws Exception {
        // Nothing supplies a licence here, so the macro falls back to the warning, and the body is
        // escaped rather than rendered, as the last assertion checks.
        String output = new Host().runMacro("fonts", Map.of("Color", "red"), "<b>Hi</b>");
        assertTrue(output.startsWith("<div class=\"confluence-information-macro confluence-information-macro-warning\">"
                + "<p class=\"title\">Webfonts for Confluence</p>"), output);
        assertTrue(output.contains("There is no valid licence for Webfonts for Confluence"), output);
        assertTrue(output.endsWith("</div></div>&lt;b&gt;Hi&lt;/b&gt;"), output);
    }

    @Test
    void licensedTheTextGetsItsFontStyleAndSpan() throws Exception {
        String output = licensedMacro().execute(Map.of("Fonts", "DejaVuSerif", "Colors", "blue", "Color", "#f00",
                "Size", "20px", "Shadow", "1px 1px grey"), "<b>Hi</b>", CONTEXT);
        // The generated font name is only known to be font- followed by digits, so it is pulled
        // out of the output and reused to build the expected string.
        String name = output.replaceAll("(?s).*font-family: (font-\\d+);.*", "$1");
        // Color wins over Colors in the span. Size and Shadow go into the inline style ahead of a
        // line-height of 1, which is used when no Height is given. The font URL appears
        // CSS-escaped inside url().
        assertEquals("<span><style type=\"text/css\">\n@font-face {font-family: " + name + ";src: url('"
                + "http:\\2f\\2flocalhost:8090\\2f download\\2fresources\\2f com.tngtech.confluence.plugin.fonts\\2f fonts\\2f DejaVuSerif.ttf');}\n"
                + "." + name + " {font-family: " + name + ", Helvetica, Arial, sans-serif;}\n</style>\n"
                + "<span class=\"" + name + "\" style=\"font-size: 20px;text-shadow: 1px 1px grey;line-height: 1;color: #f00;\">"
                + "&lt;b&gt;Hi&lt;/b&gt;</span></span>", output);
    }

    @Test
    void colorsUrlAndHeightAreTakenWhenGivenAndCssValuesAreEscaped() throws Exception {
        // With no Color, Colors supplies the colour, Url replaces the bundled font file and Height
        // replaces the line-height of 1. Size tries to close the style block and open a script
        // tag.
        String output = licensedMacro().execute(Map.of("Colors", "green", "Height", "2",
                "Url", "https://fonts.example.org/a.ttf", "Size", "1px;background:red}</style><script>"), "x", CONTEXT);
        assertTrue(output.contains("src: url('https:\\2f\\2f fonts.example.org\\2f a.ttf');"), output);
        assertTrue(output.contains("line-height: 2;color: green;"), output);
        // The injected Size must come out with its special characters turned into CSS escapes, so
        // no literal script tag reaches the page.
        assertTrue(!output.contains("<script>") && output.contains("font-size: 1px\\3b background:red}\\3c\\2fstyle\\3e\\3cscript\\3e;"), output);
    }
}
