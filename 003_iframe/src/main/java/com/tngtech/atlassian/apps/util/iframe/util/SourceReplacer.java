/*
 * Rewrites root-relative src and href values in an HTML string into absolute URLs on the origin of
 * the application base URL.
 */
package com.tngtech.atlassian.apps.util.iframe.util;

import com.atlassian.sal.api.ApplicationProperties;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SourceReplacer {
    /**
     * Matches src or href, either quote, then a single slash; the lookahead leaves
     * protocol-relative values that start with two slashes unchanged.
     */
    private static final Pattern ROOT_RELATIVE_SOURCE = Pattern.compile("\\b(src|href)=([\"'])/(?!/)");

    private final ApplicationProperties applicationProperties;

    public SourceReplacer(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    public String replaceSource(String page) {
        URI baseUrl = URI.create(applicationProperties.getBaseUrl());
        // Only scheme and authority are kept, so any path in the base URL is not added.
        String origin = baseUrl.getScheme() + "://" + baseUrl.getRawAuthority();
        return ROOT_RELATIVE_SOURCE.matcher(page).replaceAll(match ->
                Matcher.quoteReplacement(match.group(1) + "=" + match.group(2) + origin + "/"));
    }
}
