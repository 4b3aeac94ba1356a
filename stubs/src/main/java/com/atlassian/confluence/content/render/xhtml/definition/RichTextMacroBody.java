// Stand-in for Atlassian's com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody.
package com.atlassian.confluence.content.render.xhtml.definition;

import com.atlassian.confluence.content.render.xhtml.Streamable;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;

public class RichTextMacroBody {
    private final Streamable storage;

    private RichTextMacroBody(Streamable storage) {
        this.storage = storage;
    }

    public static RichTextMacroBody withStorage(Streamable storage) {
        return new RichTextMacroBody(storage);
    }

    public String getBodyText() {
        StringWriter writer = new StringWriter();
        try {
            storage.writeTo(writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writer.toString();
    }
}
