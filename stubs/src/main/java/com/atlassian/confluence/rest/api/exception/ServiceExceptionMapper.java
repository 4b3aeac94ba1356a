// Stand-in for Atlassian's com.atlassian.confluence.rest.api.exception.ServiceExceptionMapper, the
// javax JAX-RS mapper: authorisation errors 401, everything else 500.
package com.atlassian.confluence.rest.api.exception;

import com.atlassian.sal.api.permission.AuthorisationException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public abstract class ServiceExceptionMapper implements ExceptionMapper<Exception> {

    protected abstract void _annotateThisClassWithProvider();

    @Override
    public Response toResponse(Exception e) {
        // Only authorisation errors avoid 500 here; Confluence maps more exceptions.
        int status = e instanceof AuthorisationException ? 401 : 500;
        return Response.status(status).entity(String.valueOf(e.getMessage())).build();
    }
}
