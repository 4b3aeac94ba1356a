// Stand-in for Atlassian's com.atlassian.confluence.plugin.services.VelocityHelperService.
package com.atlassian.confluence.plugin.services;

import standin.host.Templates;

import java.util.Map;

public class VelocityHelperService {
    public String getRenderedTemplate(String templateName, Map<String, Object> context) {
        return Templates.render(templateName, context);
    }
}
