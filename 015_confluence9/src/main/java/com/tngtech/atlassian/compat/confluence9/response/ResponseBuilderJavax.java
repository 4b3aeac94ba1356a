package com.tngtech.atlassian.compat.confluence9.response;

import com.tngtech.atlassian.compat.common.response.ResponseHelper;

import javax.ws.rs.core.Response;

/**
 * Turns the shared response description into a javax REST Response. The Factory lets common code
 * create it without depending on javax.
 */
public class ResponseBuilderJavax extends ResponseHelper.ResponseBuilder {
    public static class Factory implements ResponseHelper.ResponseBuilder.Factory {

        @Override
        public ResponseHelper.ResponseBuilder newInstance() {
            return new ResponseBuilderJavax();
        }
    }

    @Override
    public Response build() {
        Response.ResponseBuilder responseBuilder = Response.status(getStatus());
        if (getEntity() != null) {
            responseBuilder.entity(getEntity());
        }
        if (getType() != null) {
            responseBuilder.type(getType());
        }
        if (getTag() != null) {
            responseBuilder.tag(getTag());
        }
        return responseBuilder.build();
    }
}
