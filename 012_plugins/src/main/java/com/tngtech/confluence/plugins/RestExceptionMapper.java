/*
 * Subclasses the inherited service exception mapper and marks it @Provider so JAX-RS registers it;
 * no mapping behaviour of its own is added.
 */
package com.tngtech.confluence.plugins;

import com.atlassian.confluence.rest.api.exception.ServiceExceptionMapper;

import javax.ws.rs.ext.Provider;

@Provider
public class RestExceptionMapper extends ServiceExceptionMapper {

	@SuppressWarnings("unused")
	protected void _annotateThisClassWithProvider() {
		// used to annotate this class with @provider
	}

}
