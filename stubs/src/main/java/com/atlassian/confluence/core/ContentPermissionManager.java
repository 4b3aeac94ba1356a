// Stand-in for Atlassian's com.atlassian.confluence.core.ContentPermissionManager: for each page
// of a space, whether the user may view it (restricted page ids kept in memory).
package com.atlassian.confluence.core;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContentPermissionManager {
    private final PermissionManager permissionManager;
    private final Map<String, Set<Long>> restrictedPages = new ConcurrentHashMap<>();

    public ContentPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public void restrict(Space space, Long... pageIds) {
        restrictedPages.put(space.getKey(), Set.of(pageIds));
    }

    public Map<Long, Boolean> getPermissionSets(ConfluenceUser user, Space space) {
        Map<Long, Boolean> result = new ConcurrentHashMap<>();
        boolean mayView = permissionManager.hasPermission(user, Permission.VIEW, space);
        for (Long id : restrictedPages.getOrDefault(space.getKey(), Set.of())) {
            result.put(id, mayView);
        }
        return result;
    }
}
