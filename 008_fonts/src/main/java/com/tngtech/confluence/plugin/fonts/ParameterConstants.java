package com.tngtech.confluence.plugin.fonts;

/**
 * Interface that encapsulates all parameter names that are used by the {@link FontsMacro}, to keep them in a central
 * place.
 */
public interface ParameterConstants
{
	// Font color
	public static final String SPECIAL_COLOR = "Color";
	public static final String STANDARD_COLOR = "Colors";

	// Font size
	public static final String SIZE = "Size";

	// Font type
	public static final String SPECIAL_FONT_URL = "Url";
	public static final String STANDARD_FONT_NAME = "Fonts";

	// Line height
	public static final String LINE_HEIGHT = "Height";

	// Text shadow
	public static final String TEXT_SHADOW = "Shadow";
}
