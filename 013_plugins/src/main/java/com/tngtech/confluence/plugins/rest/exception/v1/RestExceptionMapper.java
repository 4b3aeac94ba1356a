/*
 * Makes the inherited ServiceExceptionMapper discoverable by JAX-RS through an annotated subclass,
 * adding no mapping logic of its own.
 */
package com.tngtech.confluence.plugins.rest.exception.v1;

import com.atlassian.confluence.rest.api.exception.ServiceExceptionMapper;

import javax.ws.rs.ext.Provider;

/**
 * JAX-RS provider scanning registers this mapper through this annotation.
 */
@Provider
public class RestExceptionMapper extends ServiceExceptionMapper
{

    // Required by the base class so that the mapper subclass is annotated with @Provider
    @Override
    protected void _annotateThisClassWithProvider()
    {
    }

}
