/*
 * Renders an inline Confluence macro that shows its plain-text body in a web font. execute first
 * checks the licence. It then reads colour, size, line height, text shadow and font URL from the
 * parameters, and emits a style block with a @font-face and class rule plus a styled span holding
 * the body. Each run takes a fresh font name from a static counter, so every macro on a page gets
 * its own @font-face. Each value is encoded for its HTML or CSS context before concatenation.
 */
package com.tngtech.confluence.plugin.fonts;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Streamables;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.sal.api.message.I18nResolver;
import com.tngtech.atlassian.license.util.LicenseService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.owasp.encoder.Encode;

public class FontsMacro implements Macro, ParameterConstants {
  private static final String PLUGIN_ID = "com.tngtech.confluence.plugin.fonts";
  private static final String FONT = "font-";

  /**
   * Shared by all instances and threads. incrementAndGet yields font-1, font-2 and so on, so names
   * stay distinct without locking.
   */
  private static final AtomicInteger idCounter = new AtomicInteger();
  private final SettingsManager settingsManager;
  private final XhtmlContent xhtmlContent;
  private final I18nResolver i18nResolver;
  private final LicenseService licenseService;

  public FontsMacro(
      SettingsManager settingsManager,
      XhtmlContent xhtmlContent,
      I18nResolver i18nResolver,
      LicenseService licenseService) {
    this.settingsManager = settingsManager;
    this.xhtmlContent = xhtmlContent;
    this.i18nResolver = i18nResolver;
    this.licenseService = licenseService;
  }

  @Override
  public BodyType getBodyType() {
    return BodyType.PLAIN_TEXT;
  }

  @Override
  public OutputType getOutputType() {
    return OutputType.INLINE;
  }

  @Override
  public String execute(Map<String, String> parameters, String body, ConversionContext context)
      throws MacroExecutionException {
    // Without a valid licence and outside dev mode, the output is a warning followed by the body
    // as encoded plain text, with no font applied.
    if (!licenseService.isValid() && !licenseService.isDevMode()) {
      return createRenderedLicenseWarning(context) + Encode.forHtmlContent(body);
    }
    String fontStyleName = createUniqueFontStyleName();

    String fontColor = getFontColor(parameters);
    String fontSize = getFontParameter(parameters, SIZE);
    // getLineHeight never returns empty, so the span produced here always carries a line-height
    // declaration.
    String lineHeight = getLineHeight(parameters);
    String textShadow = getFontParameter(parameters, TEXT_SHADOW);
    String fontUrl = getFontUrl(parameters);

    return createXhtmlCode(fontStyleName, fontUrl, fontColor, fontSize, body, lineHeight, textShadow);
  }

  private String createUniqueFontStyleName() {
    return FONT + idCounter.incrementAndGet();
  }

  /**
   * A missing key yields an empty string rather than null, which is why the callers below test
   * isEmpty.
   */
  String getFontParameter(final Map<String, String> parameters, final String param_key) {
    if (parameters.containsKey(param_key)) {
      return parameters.get(param_key);
    }
    return "";
  }

  String getFontColor(final Map<String, String> parameters) {
    // The custom colour wins. The standard colour applies only when the custom one is absent or
    // empty, and if both are missing the span gets no color declaration.
    String fontColor = getFontParameter(parameters, SPECIAL_COLOR);
    if (fontColor.isEmpty()) {
      fontColor = getFontParameter(parameters, STANDARD_COLOR);
    }
    return fontColor;
  }

  String getLineHeight(final Map<String, String> parameters) {
    String lineHeight = getFontParameter(parameters, LINE_HEIGHT);
    if (lineHeight.isEmpty()) {
      // A unitless 1 makes the line height equal to the font size.
      lineHeight = "1";
    }
    return lineHeight;
  }

  String getFontUrl(final Map<String, String> parameters) {
    // An explicit font URL wins. Otherwise the URL points at a font bundled in this plugin: base
    // <base> and name Lobster give
    // <base>/download/resources/com.tngtech.confluence.plugin.fonts/fonts/Lobster.ttf.
    String fontUrl = getFontParameter(parameters, SPECIAL_FONT_URL);
    if (fontUrl.isEmpty()) {
      final String baseUrl = settingsManager.getGlobalSettings().getBaseUrl();
      final String fontFilename = getFontParameter(parameters, STANDARD_FONT_NAME);
      fontUrl = getUrlForStandardFont(baseUrl, fontFilename);
    }
    return fontUrl;
  }

  private String createRenderedLicenseWarning(ConversionContext conversionContext) throws MacroExecutionException {
    try {
      Map<String, String> parameters = new HashMap<>();
      parameters.put("title", "Webfonts for Confluence");
      // Builds a Confluence warning macro with a fixed title and a localized body, then renders it
      // to view format in the page's conversion context. An XhtmlException surfaces as a
      // MacroExecutionException.
      MacroDefinition warningMacro = MacroDefinition.builder()
          .withName("warning")
          .withMacroBody(RichTextMacroBody.withStorage(Streamables.from(i18nResolver
              .getText("com.tngtech.confluence.plugins.fonts.warning.license.invalid"))))
          .withParameters(Collections.unmodifiableMap(parameters))
          .build();
      return xhtmlContent.convertMacroDefinitionToView(warningMacro, conversionContext);
    } catch (XhtmlException e) {
      throw new MacroExecutionException(e);
    }
  }

  private String createXhtmlCode(
      final String fontStyleName,
      final String fontUrl,
      final String fontColor,
      final String fontSize,
      final String body,
      final String lineHeight,
      final String textShadow) {
    final String styleXhtml = createXhtmlCodeForFontStyle(fontStyleName, fontUrl);
    final String spanXhtml = createXhtmlCodeForFontSpan(fontStyleName, fontColor, fontSize, body, lineHeight, textShadow);

    // The outer span holds both the style block and the text, so the inline output is a single
    // element.
    return "<span>" + styleXhtml + spanXhtml + "</span>";
  }

  String createXhtmlCodeForFontStyle(String fontStyleName, String fontUrl) {
    // The @font-face binds the unique family name to fontUrl. The class of the same name uses that
    // family, with Helvetica, Arial and sans-serif as fallbacks.
    StringBuilder sb = new StringBuilder()
        .append("<style type=\"text/css\">")
        .append('\n')
        .append("@font-face {")
        .append("font-family: ").append(Encode.forCssString(fontStyleName)).append(";")
        .append("src: url('").append(Encode.forCssUrl(fontUrl)).append("');")
        .append("}\n")
        .append('.').append(Encode.forCssString(fontStyleName)).append(" {")
        .append("font-family: ").append(Encode.forCssString(fontStyleName)).append(", Helvetica, Arial, sans-serif;")
        .append("}\n")
        .append("</style>\n");

    return sb.toString();
  }

  String createXhtmlCodeForFontSpan(
      final String fontStyleName,
      final String fontColor,
      final String fontSize,
      final String body,
      final String lineHeight,
      final String textShadow) {
    StringBuilder sb = new StringBuilder()
        .append("<span class=\"").append(Encode.forHtmlAttribute(fontStyleName)).append("\" style=\"");

    // Declarations are written in the order size, shadow, line height, colour, each only when
    // non-empty.
    if (!fontSize.isEmpty()) {
      sb.append("font-size: ").append(forCssValue(fontSize)).append(';');
    }
    if (!textShadow.isEmpty()) {
      sb.append("text-shadow: ").append(forCssValue(textShadow)).append(';');
    }
    if (!lineHeight.isEmpty()) {
      sb.append("line-height: ").append(forCssValue(lineHeight)).append(';');
    }
    if (!fontColor.isEmpty()) {
      sb.append("color: ").append(forCssValue(fontColor)).append(';');
    }
    // The body is HTML-encoded, so markup typed into it appears as text.
    sb.append("\">").append(Encode.forHtmlContent(body)).append("</span>");

    return sb.toString();
  }

  /** The value stands unquoted in the style attribute, so a semicolon is escaped too: it would end the declaration. */
  private static String forCssValue(String value) {
    // The space after \3b ends the CSS hex escape, so a following digit or letter is not read as
    // part of it.
    return Encode.forCssString(value).replace(";", "\\3b ");
  }

  String getUrlForStandardFont(final String baseUrl, final String fontName) {

    return new StringBuilder()
        .append(baseUrl)
        .append("/download/resources/")
        .append(PLUGIN_ID)
        .append("/fonts/")
        .append(fontName)
        .append(".ttf")
        .toString();
  }
}
