/*
 * Reports whether the plugin has a license that UPM accepts, whether every host product license is
 * Data Center, and whether the dev-mode system property is set. The private getLicenseStatus sorts
 * the plugin license into one of four states, and isValid and isValidSubscription just compare
 * against those states. Each call asks the managers again, and nothing is cached.
 */
package com.tngtech.atlassian.license.util;

import com.atlassian.sal.api.license.BaseLicenseDetails;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class LicenseService {

    private static final String ATLASSIAN_DEV_MODE = "atlassian.dev.mode";

    private final PluginLicenseManager pluginLicenseManager;
    private final LicenseHandler licenseHandler;

    public LicenseService(PluginLicenseManager pluginLicenseManager, LicenseHandler licenseHandler) {
        this.pluginLicenseManager = pluginLicenseManager;
        this.licenseHandler = licenseHandler;
    }

    public boolean isValidSubscription() {
        return getLicenseStatus() == LicenseStatus.VALID_SUBSCRIPTION;
    }

    public boolean isValid() {
        // When the first lookup is not VALID, getLicenseStatus runs a second time and queries the
        // license manager again.
        return getLicenseStatus() == LicenseStatus.VALID || getLicenseStatus() == LicenseStatus.VALID_SUBSCRIPTION;
    }

    private LicenseStatus getLicenseStatus() {
        Option<PluginLicense> licenseOption = pluginLicenseManager.getLicense();
        if (licenseOption.isDefined()) {
            PluginLicense license = pluginLicenseManager.getLicense().get();
            if (license.isValid()) {
                // A valid license maps to VALID_SUBSCRIPTION if it is a subscription, otherwise to
                // VALID.
                return license.isSubscription() ? LicenseStatus.VALID_SUBSCRIPTION : LicenseStatus.VALID;
            }
            // A license that is present but invalid gives ERROR, which neither isValid nor
            // isValidSubscription accepts.
            return LicenseStatus.ERROR;
        }
        return LicenseStatus.UNLICENSED;
    }

    public boolean isDataCenter() {
        // allMatch on an empty stream returns true, so having no product licenses counts as Data
        // Center.
        return licenseHandler.getAllProductLicenses().stream().allMatch(BaseLicenseDetails::isDataCenter);
    }

    public boolean isDevMode() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // if the property is unset, the result is false.
        return Boolean.getBoolean(ATLASSIAN_DEV_MODE);
    }

    enum LicenseStatus {
        ERROR,
        VALID_SUBSCRIPTION,
        VALID,
        UNLICENSED;
    }
}
