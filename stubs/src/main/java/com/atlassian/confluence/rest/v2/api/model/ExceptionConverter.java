// Stand-in for Atlassian's com.atlassian.confluence.rest.v2.api.model.ExceptionConverter: the
// additional statuses used by the REST error mapping.
package com.atlassian.confluence.rest.v2.api.model;

public final class ExceptionConverter {
    private ExceptionConverter() {
    }

    public enum AdditionalStatus {
        READ_ONLY_MODE_ENABLED(405);

        private final int statusCode;

        AdditionalStatus(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
