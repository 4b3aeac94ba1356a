// Stand-in for Atlassian's com.atlassian.confluence.content.render.xhtml.ConversionContext: the page
// being rendered, the output type and the output device type.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;

public class ConversionContext {
    private final ContentEntityObject entity;
    private final String outputType;
    private final String outputDeviceType;

    public ConversionContext(ContentEntityObject entity, String outputType, String outputDeviceType) {
        this.entity = entity;
        this.outputType = outputType;
        this.outputDeviceType = outputDeviceType;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public String getOutputType() {
        return outputType;
    }

    public String getOutputDeviceType() {
        return outputDeviceType;
    }
}
