// Stand-in for Atlassian's com.atlassian.sal.api.ApplicationProperties: the base URL setting.
package com.atlassian.sal.api;

public class ApplicationProperties {
    public String getBaseUrl() {
        return System.getProperty("confluence.baseUrl", "http://localhost:8090");
    }
}
