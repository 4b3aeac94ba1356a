/*
 * Checks what LicenseService reads from a plugin licence manager and from the product licences of
 * a licence handler, and that the v2 and v3 REST resource filters both refuse calls without a
 * licence. The manager, the handler and each BaseLicenseDetails are written as lambdas, each
 * implemented by one method, so no mocking framework is needed for them.
 */
package com.tngtech.atlassian.license.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.atlassian.sal.api.license.BaseLicenseDetails;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.permission.AuthorisationException;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.tngtech.atlassian.license.util.v2.V2LicenseResourceFilter;
import com.tngtech.atlassian.license.util.v3.V3LicenseResourceFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LicenseServiceTest {

    /**
     * Gives a manager whose licence is present, with validity and subscription as given; the tests
     * pass Option::none where there must be no licence at all.
     */
    static PluginLicenseManager licensed(boolean valid, boolean subscription) {
        PluginLicense license = mock(PluginLicense.class);
        when(license.isValid()).thenReturn(valid);
        when(license.isSubscription()).thenReturn(subscription);
        return () -> Option.some(license);
    }

    /**
     * Adds one product licence per boolean, each answering with that value when asked whether it
     * is Data Center; with no booleans the handler's list is empty.
     */
    private static LicenseService service(PluginLicenseManager manager, boolean... dataCenter) {
        List<BaseLicenseDetails> licenses = new ArrayList<>();
        for (boolean dc : dataCenter) {
            licenses.add(() -> dc);
        }
        LicenseHandler handler = () -> licenses;
        return new LicenseService(manager, handler);
    }

    @Test
    void licenceStatuses() {
        LicenseService invalid = service(licensed(false, true), true);
        assertFalse(invalid.isValid());
        assertFalse(invalid.isValidSubscription());

        LicenseService valid = service(licensed(true, false), true);
        assertTrue(valid.isValid());
        assertFalse(valid.isValidSubscription());

        LicenseService subscription = service(licensed(true, true), true);
        assertTrue(subscription.isValid());
        assertTrue(subscription.isValidSubscription());
    }

    @Test
    void dataCenterOnlyWhenEveryProductLicenceIs() {
        // Data Center only if every product licence is: true and true give true, true and false
        // give false, and this holds with no plugin licence at all.
        assertTrue(service(Option::none, true, true).isDataCenter());
        assertFalse(service(Option::none, true, false).isDataCenter());
    }

    @Test
    void licenceFiltersRefuseUnlicensedAndPassLicensed() {
        LicenseService unlicensed = service(Option::none, true);
        LicenseService licensed = service(licensed(true, false), true);

        // Unlicensed, both filters throw AuthorisationException with message LICENSE_REQUIRED;
        // licensed, they return normally. The request passed is null, so the check reads nothing
        // from it.
        assertEquals("LICENSE_REQUIRED", assertThrows(AuthorisationException.class,
                () -> new V2LicenseResourceFilter(unlicensed).filter(null)).getMessage());
        assertEquals("LICENSE_REQUIRED", assertThrows(AuthorisationException.class,
                () -> new V3LicenseResourceFilter(unlicensed).filter(null)).getMessage());

        new V2LicenseResourceFilter(licensed).filter(null);
        new V3LicenseResourceFilter(licensed).filter(null);
    }
}
