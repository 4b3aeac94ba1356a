/*
 * Guards JAX-RS resources marked with V3LicenseResourceFilterBinding. It throws
 * AuthorisationException with "LICENSE_REQUIRED" unless dev mode is on or the plugin license is
 * valid, whether or not it is a subscription.
 */
package com.tngtech.atlassian.license.util.v3;

import com.atlassian.sal.api.permission.AuthorisationException;
import com.tngtech.atlassian.license.util.LicenseService;

import jakarta.inject.Inject;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.ext.Provider;

import lombok.extern.slf4j.Slf4j;

@Provider
@V3LicenseResourceFilterBinding
@Slf4j
public class V3LicenseResourceFilter implements ContainerRequestFilter {

    private final LicenseService licenseService;

    @Inject
    public V3LicenseResourceFilter(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    @Override
    public void filter(ContainerRequestContext request) {

        // Because && short-circuits, dev mode skips the license lookup entirely.
        if(!licenseService.isDevMode() && !licenseService.isValid())
            throw new AuthorisationException("LICENSE_REQUIRED");
    }
}
