// Stand-in for Atlassian's com.atlassian.confluence.content.render.xhtml.Streamable.
package com.atlassian.confluence.content.render.xhtml;

import java.io.IOException;
import java.io.Writer;

public interface Streamable {
    void writeTo(Writer writer) throws IOException;
}
