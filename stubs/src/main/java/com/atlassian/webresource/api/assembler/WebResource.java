// Stand-in for Atlassian's com.atlassian.webresource.api.assembler.WebResource: one file of a web
// resource module, served under /download/resources/PLUGIN:MODULE/NAME.
package com.atlassian.webresource.api.assembler;

public abstract class WebResource {
    private final String completeKey;
    private final String name;

    protected WebResource(String completeKey, String name) {
        this.completeKey = completeKey;
        this.name = name;
    }

    public String getUrl() {
        return "/download/resources/" + completeKey + "/" + name;
    }

    protected abstract String toTag();

    @Override
    public String toString() {
        return completeKey + "/" + name;
    }
}
