/*
 * A single permission-check interface that the plugin calls. It is implemented by thin wrappers
 * around separate compatibility permission managers.
 */
package com.tngtech.confluence.plugins.permissions.compatibility;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.ConfluenceUser;

public interface CustomPermissionManager {
    boolean hasPermission(ConfluenceUser user, Permission permission, ContentEntityObject contentEntityObject);
}
