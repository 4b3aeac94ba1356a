/*
 * Injectable pass-through to Confluence's PermissionManager that answers whether a user holds a
 * given Permission on a content entity.
 */
package com.tngtech.atlassian.compat.confluence10.permissions;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;

import jakarta.inject.Inject;

public class PermissionManagerWrapperConfluence10 {

    private final PermissionManager altassianPermissionManager;

    @Inject
    public PermissionManagerWrapperConfluence10(PermissionManager altassianPermissionManager) {
        this.altassianPermissionManager = altassianPermissionManager;
    }

    public boolean hasPermission(ConfluenceUser user, Permission permission, ContentEntityObject contentEntityObject) {
        // Forwards the same three arguments in the same order and returns the manager's answer
        // unchanged; no argument checks are done here.
        return altassianPermissionManager.hasPermission(user, permission, contentEntityObject);
    }
}
