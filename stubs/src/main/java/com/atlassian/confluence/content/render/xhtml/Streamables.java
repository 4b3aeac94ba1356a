// Stand-in for Atlassian's com.atlassian.confluence.content.render.xhtml.Streamables.
package com.atlassian.confluence.content.render.xhtml;

public final class Streamables {
    private Streamables() {
    }

    public static Streamable from(String text) {
        return writer -> writer.write(text);
    }
}
