package com.tngtech.atlassian.license.util.v2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.ws.rs.NameBinding;

/**
 * This is the shared binding to indicate the filter.
 */
@NameBinding
@Retention(RetentionPolicy.RUNTIME)
public @interface V2LicenseResourceFilterBinding {
}
