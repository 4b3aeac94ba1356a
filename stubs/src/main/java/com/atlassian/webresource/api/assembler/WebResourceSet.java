// Stand-in for Atlassian's com.atlassian.webresource.api.assembler.WebResourceSet: writes the
// <script>/<link> tags of the resources a filter accepts, in the form of web resource platform 6
// (guava Predicate) and of platform 7 (java.util.function.Predicate).
package com.atlassian.webresource.api.assembler;

import com.atlassian.webresource.api.UrlMode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.List;
import java.util.function.Predicate;

public class WebResourceSet {
    private final List<WebResource> resources;

    public WebResourceSet(List<WebResource> resources) {
        this.resources = resources;
    }

    public void writeHtmlTags(Writer writer, UrlMode urlMode, com.google.common.base.Predicate<WebResource> filter) {
        writeTags(writer, filter);
    }

    public void writeHtmlTags(Writer writer, UrlMode urlMode, Predicate<WebResource> filter) {
        writeTags(writer, filter);
    }

    private void writeTags(Writer writer, Predicate<WebResource> filter) {
        try {
            for (WebResource resource : resources) {
                if (filter.test(resource)) {
                    writer.write(resource.toTag() + "\n");
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
