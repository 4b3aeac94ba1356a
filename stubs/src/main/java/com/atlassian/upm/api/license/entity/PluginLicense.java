// Stand-in for Atlassian's com.atlassian.upm.api.license.entity.PluginLicense: the called members only.
package com.atlassian.upm.api.license.entity;

public interface PluginLicense {
    boolean isValid();

    boolean isSubscription();
}
