// Stand-in for Atlassian's com.atlassian.confluence.spaces.actions.SpaceAdminAction: an action on a
// space, permitted to its administrators (here: system administrators).
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

public abstract class SpaceAdminAction extends ConfluenceActionSupport {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isPermitted() {
        return getAuthenticatedUser() != null && getAuthenticatedUser().isSystemAdmin();
    }
}
