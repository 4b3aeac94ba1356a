// Stand-in for Atlassian's com.atlassian.confluence.util.velocity.VelocityUtils.
package com.atlassian.confluence.util.velocity;

import standin.host.Templates;

import java.util.Map;

public final class VelocityUtils {
    private VelocityUtils() {
    }

    public static String getRenderedTemplate(String templateName, Map<?, ?> context) {
        @SuppressWarnings("unchecked")
        Map<String, ?> typed = (Map<String, ?>) context;
        return Templates.render(templateName, typed);
    }
}
