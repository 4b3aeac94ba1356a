// Stand-in for Atlassian's com.atlassian.sal.api.auth.LoginUriProvider: the host's login page,
// with the page to come back to.
package com.atlassian.sal.api.auth;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LoginUriProvider {
    public URI getLoginUri(URI returnUri) {
        return URI.create(System.getProperty("confluence.baseUrl", "http://localhost:8090")
                + "/login.action?os_destination=" + URLEncoder.encode(returnUri.toString(), StandardCharsets.UTF_8));
    }
}
