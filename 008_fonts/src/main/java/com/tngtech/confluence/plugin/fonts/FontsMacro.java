package com.tngtech.confluence.plugin.fonts;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.setup.settings.SettingsManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Confluence macro to display text with a custom font and a customizable font size.
 * 
 * <p/>
 * The macro provides support for fonts shipped with the plugin or for custom fonts located at a specific URL.
 */
public class FontsMacro implements Macro, ParameterConstants
{
	private static final String PLUGIN_ID = "com.tngtech.confluence.plugin.fonts";
	private static final String FONT = "font-";
	private static final AtomicInteger idCounter = new AtomicInteger();

	private final SettingsManager settingsManager;

	/**
	 * Constructs an object of {@link FontsMacro}.
	 * 
	 * @param settingsManager a {@link SettingsManager} that is used to retrieve the server settings
	 */
	public FontsMacro(SettingsManager settingsManager)
	{
		this.settingsManager = settingsManager;
	}

	@Override
	public BodyType getBodyType()
	{
		return BodyType.PLAIN_TEXT;
	}

	@Override
	public OutputType getOutputType()
	{
		return OutputType.INLINE;
	}

	@Override
	public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException
	{
		String fontStyleName = createUniqueFontStyleName();
		String fontColor = getFontColor(parameters);
		String fontSize = getFontParameter(parameters, SIZE);
		String lineHeight = getLineHeight(parameters);
		String textShadow = getFontParameter(parameters, TEXT_SHADOW);
		String fontUrl = getFontUrl(parameters);

		return createXhtmlCode(fontStyleName, fontUrl, fontColor, fontSize, body, lineHeight, textShadow);
	}

	/*
	 * Create a unique CSS class name for every new span object.
	 */
	private String createUniqueFontStyleName()
	{
		return FONT + idCounter.incrementAndGet();
	}

	/**
	 * Retrieve an optional parameter from the parameter map.
	 * 
	 * @param parameters a map of the parameters of this macro
	 * @param param_key the key to look for in the map
	 * @return the macro parameter that corresponds to the given key; or an empty string, if it is not present
	 */
	String getFontParameter(Map<String, String> parameters, String param_key)
	{
		if (parameters.containsKey(param_key))
		{
			return parameters.get(param_key);
		}

		return "";
	}

	/**
	 * Retrieve the font color if specified.
	 * 
	 * @param parameters a map of the parameters of this macro
	 * @return the color parameter; may be empty
	 */
	String getFontColor(Map<String, String> parameters)
	{
		String fontColor = getFontParameter(parameters, SPECIAL_COLOR);

		if (fontColor.isEmpty())
		{
			fontColor = getFontParameter(parameters, STANDARD_COLOR);
		}

		return fontColor;
	}

	/**
	 * Get the line-height, using a default of 1, if not specified.
	 * 
	 * @param parameters a map of the parameters of this macro
	 * @return the height
	 */
	String getLineHeight(Map<String, String> parameters)
	{
		String lineHeight = getFontParameter(parameters, LINE_HEIGHT);

		if (lineHeight.isEmpty())
		{
			lineHeight = "1";
		}
		return lineHeight;
	}

	/**
	 * Retrieve the font-URL if specified. Otherwise, create the URL for the font file.
	 * 
	 * @param parameters a map of the parameters of this macro
	 * @return the URL for a custom font file
	 */
	String getFontUrl(Map<String, String> parameters)
	{
		String fontUrl = getFontParameter(parameters, SPECIAL_FONT_URL);

		if (fontUrl.isEmpty())
		{
			String baseUrl = settingsManager.getGlobalSettings().getBaseUrl();
			String fontFilename = getFontParameter(parameters, STANDARD_FONT_NAME);
			fontUrl = getUrlForStandardFont(baseUrl, fontFilename);
		}

		return fontUrl;
	}

	private String createXhtmlCode(String fontStyleName, String fontUrl, String fontColor, String fontSize, String body, String lineHeight, String textShadow)
	{
		String styleXhtml = createXhtmlCodeForFontStyle(fontStyleName, fontUrl);
		String spanXhtml = createXhtmlCodeForFontSpan(fontStyleName, fontColor, fontSize, body, lineHeight, textShadow);

		return styleXhtml + spanXhtml;
	}

	/**
	 * Create the XHTML style of this macro. The style declares a font face for the font file and a class that uses
	 * this font family.
	 * 
	 * @param fontStyleName a unique id
	 * @param fontUrl the URL for the font file
	 * @return the XHTML code for the style
	 */
	String createXhtmlCodeForFontStyle(String fontStyleName, String fontUrl)
	{
		StringBuilder sb = new StringBuilder()
				.append("<style type=\"text/css\">").append('\n')
				.append("@font-face {").append("font-family: ").append(fontStyleName).append(";").append("src: url('").append(escapeCssString(fontUrl)).append("');").append("}\n")
				.append('.').append(fontStyleName).append(" {").append("font-family: ").append(fontStyleName).append(", Helvetica, Arial, sans-serif;")
				.append("}\n")
				.append("</style>\n");

		return sb.toString();
	}

	/**
	 * Create the span object where the text-to-be-styled is located. Also specify the font size.
	 * 
	 * @param fontStyleName a unique ID for this font style
	 * @param fontColor an arbitrary color value may be empty
	 * @param fontSize the font size may be empty
	 * @param body the text to display
	 * @return the XHTML code for this span object
	 */
	String createXhtmlCodeForFontSpan(String fontStyleName, String fontColor, String fontSize, String body, String lineHeight, String textShadow)
	{
		StringBuilder sb = new StringBuilder()
				.append("<span ")
				.append("class=\"").append(fontStyleName).append('\"')
				.append(" style=\"");

		if (!fontSize.isEmpty())
		{
			sb.append("font-size: ").append(escapeCssValue(fontSize)).append(';');
		}

		if (!textShadow.isEmpty())
		{
			sb.append("text-shadow: ").append(escapeCssValue(textShadow)).append(';');
		}

		if (!lineHeight.isEmpty())
		{
			sb.append("line-height: ").append(escapeCssValue(lineHeight)).append(';');
		}

		if (!fontColor.isEmpty())
		{
			sb.append("color: ").append(escapeCssValue(fontColor)).append(';');
		}

		sb.append("\">").append(escapeHtml(body)).append("</span>");

		return sb.toString();
	}

	private static String escapeHtml(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The value stands unquoted in the style attribute, so a semicolon is escaped too: it would end the declaration.
	 */
	private static String escapeCssValue(String text)
	{
		return escapeHtml(text.replace(";", "\\3b "));
	}

	private static String escapeCssString(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length())
		{
			int cp = text.codePointAt(i);
			if ((cp < 128 && Character.isLetterOrDigit(cp)) || "/:.-_?=#%~+,@!".indexOf(cp) >= 0)
			{
				sb.appendCodePoint(cp);
			}
			else
			{
				sb.append('\\').append(Integer.toHexString(cp)).append(' ');
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	String getUrlForStandardFont(String baseUrl, String fontName)
	{
		return baseUrl + "/download/resources/" + PLUGIN_ID + "/fonts/" + fontName + ".ttf";
	}
}
