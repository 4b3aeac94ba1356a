/*
 * Interface that maps a string to a string and reports whether a MacroDeclaration was captured.
 */
package com.tngtech.confluence.plugins.process;

public interface MacroFilter {
    String filter(String line);

    boolean hasCapture();

    MacroDeclaration getCapture();
}
