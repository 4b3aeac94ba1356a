// Stand-in for Atlassian's com.atlassian.sal.api.license.BaseLicenseDetails: the called members only.
package com.atlassian.sal.api.license;

public interface BaseLicenseDetails {
    boolean isDataCenter();
}
