/*
 * Registered as a Jakarta REST provider for every Exception. A read-only-mode exception becomes a
 * JSON RestError carrying the READ_ONLY_MODE_ENABLED status code and the message READ_ONLY. Any
 * other exception is passed to Confluence's injected ServiceExceptionMapper.
 */
package com.tngtech.atlassian.compat.confluence10.rest;

import com.atlassian.confluence.rest.v2.api.exception.ServiceExceptionMapper;
import com.atlassian.confluence.rest.v2.api.model.ExceptionConverter;
import com.atlassian.confluence.rest.v2.api.model.RestError;

import jakarta.inject.Inject;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

@Provider
public class RestExceptionMapper implements ExceptionMapper<Exception> {

    private final ServiceExceptionMapper serviceExceptionMapper;

    @Inject
    public RestExceptionMapper(ServiceExceptionMapper serviceExceptionMapper) {
        this.serviceExceptionMapper = serviceExceptionMapper;
    }

    @Override
    public Response toResponse(Exception e) {
        // Matched by class name rather than instanceof
        if (e.getClass().getName().equals("com.atlassian.confluence.api.service.exceptions.ReadOnlyException")) {
            RestError restError = RestError.builder()
                    .statusCode(ExceptionConverter.AdditionalStatus.READ_ONLY_MODE_ENABLED.getStatusCode())
                    .message("READ_ONLY").build();

            // The HTTP status is taken from the RestError, so the body and the response carry the
            // same code.
            return Response.status(restError.getStatusCode())
                    .type(MediaType.APPLICATION_JSON_TYPE)
                    .entity(restError)
                    .build();
        } else {
            // Every other exception gets the service mapper's response unchanged.
            return serviceExceptionMapper.toResponse(e);
        }
    }
}
