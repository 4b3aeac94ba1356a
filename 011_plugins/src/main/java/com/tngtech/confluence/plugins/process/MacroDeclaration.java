package com.tngtech.confluence.plugins.process;

/**
 * A macro declaration that a MacroFilter captured.
 */
public class MacroDeclaration {
}
