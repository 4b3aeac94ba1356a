// Stand-in for Atlassian's com.atlassian.upm.api.license.PluginLicenseManager. The host's own
// instance (see standin.host.HostServices) answers that no licence is installed, always.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public interface PluginLicenseManager {
    Option<PluginLicense> getLicense();
}
