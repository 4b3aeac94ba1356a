package com.tngtech.atlassian.apps.util.iframe.action;

import com.atlassian.webresource.api.UrlMode;
import com.atlassian.webresource.api.assembler.WebResource;
import com.atlassian.webresource.api.assembler.WebResourceSet;

import java.io.Writer;
import java.util.function.Predicate;

/**
 * Writes the tags of a web resource set through the java.util.function.Predicate form of web
 * resource platform 7.
 */
public class Platform7WebResourceSetHelper {
    public static void writeHtmlTags(WebResourceSet webResourceSet, Writer writer, UrlMode urlMode, Predicate<WebResource> filter) {
        webResourceSet.writeHtmlTags(writer, urlMode, filter);
    }
}
