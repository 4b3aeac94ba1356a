/*
 * Accepts only keys that begin with a lowercase letter and continue with letters, digits, hyphens
 * or underscores; for example fooBar and my-key pass, while FooBar, 1key and the empty string
 * fail.
 */
package com.tngtech.atlassian.apps.util.iframe.action;

import java.util.regex.Pattern;

public class DataKeyValidator {
    private final Pattern DATA_KEY_PATTERN = Pattern.compile("^[a-z][a-zA-Z0-9-_]*$");

    public boolean check(String string) {
        return DATA_KEY_PATTERN.matcher(string).matches();
    }
}
