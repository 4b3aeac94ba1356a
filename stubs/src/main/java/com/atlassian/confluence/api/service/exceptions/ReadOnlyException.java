// Stand-in for Atlassian's com.atlassian.confluence.api.service.exceptions.ReadOnlyException:
// thrown when the site is in read-only mode.
package com.atlassian.confluence.api.service.exceptions;

public class ReadOnlyException extends RuntimeException {
    public ReadOnlyException(String message) {
        super(message);
    }
}
