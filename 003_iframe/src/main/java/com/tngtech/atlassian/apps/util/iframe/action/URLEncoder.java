/*
 * Exposes UTF-8 form URL encoding through an instance method placed in the tail template's
 * context; for example "a b&c" becomes "a+b%26c".
 */
package com.tngtech.atlassian.apps.util.iframe.action;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class URLEncoder {
    public String encode(String text) throws UnsupportedEncodingException {
        return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8.toString());
    }
}
