package com.tngtech.confluence.plugins.rest.exception.v3;

import com.atlassian.confluence.rest.v2.api.exception.ServiceExceptionMapper;

import jakarta.ws.rs.ext.Provider;

@SuppressWarnings("unused")
@Provider
public class RestExceptionMapper extends ServiceExceptionMapper {
    /*
     * Intentionally empty: this subclass only exists so that the inherited
     * mapper can be registered through the @Provider annotation.
     */
    @SuppressWarnings("unused")
    protected void _annotateThisClassWithProvider(){};
}
