// Stand-in for Atlassian's com.atlassian.confluence.renderer.radeox.macros.MacroUtils: the default
// Velocity context of a macro, with the host's base URL.
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

public final class MacroUtils {
    private MacroUtils() {
    }

    public static Map<String, Object> defaultVelocityContext() {
        Map<String, Object> context = new HashMap<>();
        context.put("baseUrl", System.getProperty("confluence.baseUrl", "http://localhost:8090"));
        return context;
    }
}
