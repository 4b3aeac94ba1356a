// Stand-in for Atlassian's com.atlassian.webresource.api.UrlMode.
package com.atlassian.webresource.api;

public enum UrlMode {
    AUTO
}
