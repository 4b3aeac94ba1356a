// Stand-in for Atlassian's com.atlassian.plugins.osgi.javaconfig.OsgiServices: services are
// answered from the stand-in host's service registry instead of OSGi.
package com.atlassian.plugins.osgi.javaconfig;

import standin.host.HostServices;

public final class OsgiServices {
    private OsgiServices() {
    }

    public static <T> T importOsgiService(Class<T> type) {
        return HostServices.get().getBean(type);
    }
}
