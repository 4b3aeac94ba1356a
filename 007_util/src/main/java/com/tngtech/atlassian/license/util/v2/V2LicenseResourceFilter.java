package com.tngtech.atlassian.license.util.v2;

import com.atlassian.sal.api.permission.AuthorisationException;
import com.tngtech.atlassian.license.util.LicenseService;

import javax.inject.Inject;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.ext.Provider;

import lombok.extern.slf4j.Slf4j;

/**
 * Request filter to protect JAX-RS resources.<br>
 * Requests to a resource class/method, that is annotated with {@link V2LicenseResourceFilterBinding}, are blocked if there is
 * no valid license, except if the plugin is in development mode.<br>
 */
@Slf4j
@Provider
@V2LicenseResourceFilterBinding
public class V2LicenseResourceFilter implements ContainerRequestFilter {
    private final LicenseService licenseService;

    @Inject
    public V2LicenseResourceFilter(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    @Override
    public void filter(ContainerRequestContext request) {
        if (licenseService.isDevMode() || licenseService.isValid()) {
            // pass the request
        } else {
            // respond with exception
            throw new AuthorisationException("LICENSE_REQUIRED");
        }
    }
}
