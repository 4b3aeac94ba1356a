/*
 * Wraps the java.util.function filter as a Guava Predicate through a method reference, then writes
 * the resource set's HTML tags through the overload that takes a Guava Predicate.
 */
package com.tngtech.atlassian.apps.util.iframe.action;

import com.atlassian.webresource.api.UrlMode;
import com.atlassian.webresource.api.assembler.WebResource;
import com.atlassian.webresource.api.assembler.WebResourceSet;

import java.io.Writer;
import java.util.function.Predicate;

public class Platform6WebResourceSetHelper {
    public static void writeHtmlTags(WebResourceSet webResourceSet, Writer writer, UrlMode urlMode, Predicate<WebResource> filter) {
        com.google.common.base.Predicate<WebResource> platform6Filter = filter::test;
        webResourceSet.writeHtmlTags(writer, urlMode, platform6Filter);
    }
}
