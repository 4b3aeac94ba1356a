/*
 * Forwards hasPermission straight to the PermissionManager received through the injected
 * constructor and returns its answer unchanged. It adds no checks, caching or state of its own
 * beyond that one reference.
 */
package com.tngtech.atlassian.compat.confluence9.permissions;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;

import javax.inject.Inject;

/**
 * Thin wrapper over the Confluence permission manager, so callers do not depend on it directly.
 */
public class PermissionManagerWrapperConfluence9 {

    private final PermissionManager altassianPermissionManager;

    @Inject
    public PermissionManagerWrapperConfluence9(PermissionManager altassianPermissionManager) {
        this.altassianPermissionManager = altassianPermissionManager;
    }

    public boolean hasPermission(ConfluenceUser user, Permission permission, ContentEntityObject contentEntityObject) {
        return altassianPermissionManager.hasPermission(user, permission, contentEntityObject);
    }
}
