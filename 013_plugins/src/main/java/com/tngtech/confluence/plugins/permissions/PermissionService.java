/*
 * Checks whether the user bound to the current request thread may edit a given attachment. The
 * edit-permission test itself is delegated to whichever CustomPermissionManager implementation is
 * injected.
 */
package com.tngtech.confluence.plugins.permissions;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.tngtech.confluence.plugins.permissions.compatibility.CustomPermissionManager;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class PermissionService {

    private final CustomPermissionManager customPermissionManager;

    public boolean isUserAuthorizedToEditAttachment(final Attachment attachment) {
        final ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        // With no authenticated user the result is false, and the permission manager is never
        // consulted.
        return user != null && customPermissionManager.hasPermission(user, Permission.EDIT, attachment);
    }
}
