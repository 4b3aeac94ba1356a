package com.tngtech.atlassian.license.util.v3;

import jakarta.ws.rs.NameBinding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This is the shared binding to indicate the filter.
 */
@NameBinding
@Retention(RetentionPolicy.RUNTIME)
public @interface V3LicenseResourceFilterBinding {
}
