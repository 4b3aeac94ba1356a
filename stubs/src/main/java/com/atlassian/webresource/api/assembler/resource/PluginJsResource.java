// Stand-in for Atlassian's com.atlassian.webresource.api.assembler.resource.PluginJsResource.
package com.atlassian.webresource.api.assembler.resource;

import com.atlassian.webresource.api.assembler.WebResource;

public class PluginJsResource extends WebResource {
    public PluginJsResource(String completeKey, String name) {
        super(completeKey, name);
    }

    @Override
    protected String toTag() {
        return "<script type=\"text/javascript\" src=\"" + getUrl() + "\"></script>";
    }
}
