// Part of the stand-in host: renders Velocity templates from the classpath, as the host's template
// services (TemplateRenderer, VelocityUtils, VelocityHelperService) do.
package standin.host;

import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public final class Templates {
    private static final VelocityEngine ENGINE = new VelocityEngine();

    static {
        ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        ENGINE.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        ENGINE.init();
    }

    private Templates() {
    }

    public static void render(String template, Map<String, ?> context, Writer writer) {
        ENGINE.getTemplate(template, "UTF-8").merge(new VelocityContext(new HashMap<>(context)), writer);
    }

    public static String render(String template, Map<String, ?> context) {
        StringWriter writer = new StringWriter();
        render(template, context, writer);
        return writer.toString();
    }
}
