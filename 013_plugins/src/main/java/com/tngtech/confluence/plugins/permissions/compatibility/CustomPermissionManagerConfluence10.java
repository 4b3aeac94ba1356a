/*
 * Implements CustomPermissionManager by forwarding each permission check unchanged to the
 * compatibility wrapper from the confluence10 package. The constructor gets its wrapper through
 * jakarta.inject constructor injection.
 */
package com.tngtech.confluence.plugins.permissions.compatibility;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.ConfluenceUser;
import com.tngtech.atlassian.compat.confluence10.permissions.PermissionManagerWrapperConfluence10;

import jakarta.inject.Inject;

public class CustomPermissionManagerConfluence10 implements CustomPermissionManager {
    private final PermissionManagerWrapperConfluence10 permissionManagerWrapper;

    /**
     * This annotation comes from jakarta.inject, unlike the javax.inject one in the sibling
     * implementation, so only a container that recognises Jakarta annotations will pick this
     * constructor.
     */
    @Inject
    public CustomPermissionManagerConfluence10(PermissionManagerWrapperConfluence10 permissionManagerWrapper) {
        this.permissionManagerWrapper = permissionManagerWrapper;
    }

    @Override
    public boolean hasPermission(ConfluenceUser user, Permission permission, ContentEntityObject contentEntityObject) {
        return permissionManagerWrapper.hasPermission(user, permission, contentEntityObject);
    }
}
