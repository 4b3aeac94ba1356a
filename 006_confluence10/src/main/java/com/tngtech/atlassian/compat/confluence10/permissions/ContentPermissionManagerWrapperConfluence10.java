/*
 * Injectable pass-through to Confluence's ContentPermissionManager. Its one method returns the
 * manager's permission-set map for a user and a space.
 */
package com.tngtech.atlassian.compat.confluence10.permissions;

import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import jakarta.inject.Inject;

import java.util.Map;

public class ContentPermissionManagerWrapperConfluence10 {

    private final ContentPermissionManager altassianContentPermissionManager;

    @Inject
    public ContentPermissionManagerWrapperConfluence10(ContentPermissionManager altassianContentPermissionManager) {
        this.altassianContentPermissionManager = altassianContentPermissionManager;
    }

    public Map<Long, Boolean> getPermissionSets(ConfluenceUser user, Space space) {
        // The map is returned exactly as the manager gives it, keyed by Long with Boolean values;
        // this class adds no filtering or caching.
        return altassianContentPermissionManager.getPermissionSets(user, space);
    }
}
