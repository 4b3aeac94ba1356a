// Stand-in for Atlassian's com.atlassian.confluence.content.render.xhtml.ConversionContextOutputType.
package com.atlassian.confluence.content.render.xhtml;

public enum ConversionContextOutputType {
    /**
     * Confluence defines more output types than these two.
     */
    DISPLAY("display"),
    PREVIEW("preview");

    private final String value;

    ConversionContextOutputType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
