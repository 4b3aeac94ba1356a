// Stand-in for Atlassian's com.atlassian.spring.container.ContainerManager: components by name
// from the host's services.
package com.atlassian.spring.container;

import standin.host.HostServices;

public final class ContainerManager {
    private ContainerManager() {
    }

    public static Object getComponent(String name) {
        return HostServices.get().getBean(name);
    }
}
