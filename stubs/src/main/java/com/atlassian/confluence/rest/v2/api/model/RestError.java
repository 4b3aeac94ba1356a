// Stand-in for Atlassian's com.atlassian.confluence.rest.v2.api.model.RestError: a REST error body.
package com.atlassian.confluence.rest.v2.api.model;

public class RestError {
    private final int statusCode;
    private final String message;

    private RestError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return new org.json.JSONObject().put("statusCode", statusCode).put("message", message).toString();
    }

    public static class Builder {
        private int statusCode;
        private String message;

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public RestError build() {
            return new RestError(statusCode, message);
        }
    }
}
