package com.tngtech.atlassian.compat.common.response;

/**
 * Describes a REST response independently of the JAX-RS flavour (javax or jakarta) of the running
 * Confluence. It is a part of the compatibility layer: the Factory given to it makes the builder
 * that turns the description into the flavour's response.
 */
public class ResponseHelper {

    public enum Status {
        OK(200),
        UNAUTHORIZED(401),
        NOT_FOUND(404),
        INTERNAL_SERVER_ERROR(500);

        private final int statusCode;

        Status(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    private final ResponseBuilder.Factory factory;

    public ResponseHelper(ResponseBuilder.Factory factory) {
        this.factory = factory;
    }

    public ResponseBuilder status(Status status) {
        ResponseBuilder builder = factory.newInstance();
        builder.status = status.getStatusCode();
        return builder;
    }

    public ResponseBuilder ok() {
        return status(Status.OK);
    }

    public abstract static class ResponseBuilder {
        public interface Factory {
            ResponseBuilder newInstance();
        }

        private int status = Status.OK.getStatusCode();
        private Object entity;
        private String type;
        private String tag;

        public ResponseBuilder entity(Object entity) {
            this.entity = entity;
            return this;
        }

        public int getStatus() {
            return status;
        }

        public Object getEntity() {
            return entity;
        }

        public String getType() {
            return type;
        }

        public String getTag() {
            return tag;
        }

        public abstract Object build();
    }
}
