package com.tngtech.confluence.plugins.permissions.compatibility;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.ConfluenceUser;
import com.tngtech.atlassian.compat.confluence9.permissions.PermissionManagerWrapperConfluence9;

import javax.inject.Inject;

/**
 * Implements CustomPermissionManager by passing each check directly to the compatibility wrapper
 * from the confluence9 package, with user, permission and content forwarded and the boolean result
 * returned unchanged.
 */
public class CustomPermissionManagerConfluence9 implements CustomPermissionManager {
    private final PermissionManagerWrapperConfluence9 permissionManagerWrapper;

    /**
     * The javax.inject annotation marks this constructor for containers that use the javax
     * injection API.
     */
    @Inject
    public CustomPermissionManagerConfluence9(PermissionManagerWrapperConfluence9 permissionManagerWrapper) {
        this.permissionManagerWrapper = permissionManagerWrapper;
    }

    @Override
    public boolean hasPermission(ConfluenceUser user, Permission permission, ContentEntityObject contentEntityObject) {
        return permissionManagerWrapper.hasPermission(user, permission, contentEntityObject);
    }
}
