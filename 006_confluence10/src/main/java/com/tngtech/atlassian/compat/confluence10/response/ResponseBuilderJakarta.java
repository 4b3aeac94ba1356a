/*
 * Turns the status, entity, media type and tag collected in ResponseHelper.ResponseBuilder into a
 * Jakarta REST Response. The nested Factory gives the common code a new instance on each call.
 */
package com.tngtech.atlassian.compat.confluence10.response;

import com.tngtech.atlassian.compat.common.response.ResponseHelper;

import jakarta.ws.rs.core.Response;

public class ResponseBuilderJakarta extends ResponseHelper.ResponseBuilder {
    public static class Factory implements ResponseHelper.ResponseBuilder.Factory {

        @Override
        public ResponseHelper.ResponseBuilder newInstance() {
            return new ResponseBuilderJakarta();
        }
    }

    @Override
    public Response build() {
        // The status is always applied; the entity, type and tag are each set only when non-null,
        // otherwise Jakarta's default is left in place.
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
