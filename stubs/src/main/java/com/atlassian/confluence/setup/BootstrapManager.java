// Stand-in for Atlassian's com.atlassian.confluence.setup.BootstrapManager: the home folder and
// context path, from the system properties confluence.home and confluence.contextPath.
package com.atlassian.confluence.setup;

import java.io.File;

public class BootstrapManager {
    public String getConfluenceHome() {
        return System.getProperty("confluence.home",
                new File(System.getProperty("java.io.tmpdir"), "confluence-home").getAbsolutePath());
    }

    public String getWebAppContextPath() {
        return System.getProperty("confluence.contextPath", "");
    }
}
