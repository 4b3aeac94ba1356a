/*
 * Contract the servlets use to obtain a template context, the host product name and major version,
 * and to render a named template into a writer.
 */
package com.tngtech.atlassian.apps.util.iframe;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public interface VelocityService {

    Map<String, Object> getDefaultContext();

    String getProduct();

    int getMajorVersion();

    void render(String template, Map<String, Object> context, Writer writer) throws IOException;    
}
