// Stand-in for Atlassian's com.atlassian.confluence.rest.v2.api.exception.ServiceExceptionMapper:
// maps an exception of a REST resource to an error response (authorisation errors 401, everything
// else 500) with a RestError body.
package com.atlassian.confluence.rest.v2.api.exception;

import com.atlassian.confluence.rest.v2.api.model.RestError;
import com.atlassian.sal.api.permission.AuthorisationException;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;

public class ServiceExceptionMapper implements ExceptionMapper<Exception> {

    protected void _annotateThisClassWithProvider() {
    }

    @Override
    public Response toResponse(Exception e) {
        int status = 500;
        if (e instanceof AuthorisationException) {
            status = 401;
        } else if (e instanceof WebApplicationException) {
            status = ((WebApplicationException) e).getResponse().getStatus();
        }
        RestError error = RestError.builder().statusCode(status).message(String.valueOf(e.getMessage())).build();
        return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(error.toString()).build();
    }
}
