// Stand-in for Atlassian's com.atlassian.sal.api.permission.AuthorisationException.
package com.atlassian.sal.api.permission;

public class AuthorisationException extends RuntimeException {
    public AuthorisationException(String message) {
        super(message);
    }
}
