// Stand-in for Atlassian's com.atlassian.templaterenderer.TemplateRenderer: Velocity templates
// from the classpath.
package com.atlassian.templaterenderer;

import standin.host.Templates;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class TemplateRenderer {
    public void render(String templateName, Map<String, Object> context, Writer writer) throws IOException {
        Templates.render(templateName, context, writer);
        writer.flush();
    }
}
