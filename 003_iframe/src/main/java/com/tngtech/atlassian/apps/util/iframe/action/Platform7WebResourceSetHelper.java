package com.tngtech.atlassian.apps.util.iframe.action;

import com.atlassian.webresource.api.UrlMode;
import com.atlassian.webresource.api.assembler.WebResource;
import com.atlassian.webresource.api.assembler.WebResourceSet;

import java.io.Writer;
import java.util.function.Predicate;

/**
 * Writes a resource set's HTML tags, passing the java.util.function filter straight through;
 * Platform6WebResourceSetHelper does the same through a Guava Predicate.
 */
public class Platform7WebResourceSetHelper {
    public static void writeHtmlTags(WebResourceSet webResourceSet, Writer writer, UrlMode urlMode, Predicate<WebResource> filter) {
        webResourceSet.writeHtmlTags(writer, urlMode, filter);
    }
}
