/*
 * Registers a license-checking resource filter as a JAX-RS provider and hands the given
 * LicenseService to its parent.
 */
package com.tngtech.confluence.plugins;

import com.tngtech.atlassian.license.util.LicenseResourceFilter;
import com.tngtech.atlassian.license.util.LicenseService;

import javax.ws.rs.ext.Provider;

@Provider
public class LicenseFilter extends LicenseResourceFilter {

    public LicenseFilter(LicenseService licenseService) {
        super(licenseService);
    }

}
