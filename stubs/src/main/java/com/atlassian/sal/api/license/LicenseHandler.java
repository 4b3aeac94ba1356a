// Stand-in for Atlassian's com.atlassian.sal.api.license.LicenseHandler: the called members only.
package com.atlassian.sal.api.license;

import java.util.Collection;

public interface LicenseHandler {
    Collection<? extends BaseLicenseDetails> getAllProductLicenses();
}
