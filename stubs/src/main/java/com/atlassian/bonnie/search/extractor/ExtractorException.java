// Stand-in for Atlassian's com.atlassian.bonnie.search.extractor.ExtractorException.
package com.atlassian.bonnie.search.extractor;

public class ExtractorException extends Exception {
    public ExtractorException(String message, Throwable cause) {
        super(message, cause);
    }
}
