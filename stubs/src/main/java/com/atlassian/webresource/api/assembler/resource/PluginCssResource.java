// Stand-in for Atlassian's com.atlassian.webresource.api.assembler.resource.PluginCssResource.
package com.atlassian.webresource.api.assembler.resource;

import com.atlassian.webresource.api.assembler.WebResource;

public class PluginCssResource extends WebResource {
    public PluginCssResource(String completeKey, String name) {
        super(completeKey, name);
    }

    @Override
    protected String toTag() {
        return "<link type=\"text/css\" rel=\"stylesheet\" href=\"" + getUrl() + "\" media=\"all\">";
    }
}
