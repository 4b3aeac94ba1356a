// Stand-in for Atlassian's com.atlassian.confluence.security.PermissionManager: permissions granted
// per user name in memory; system administrators hold every permission.
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionManager {
    private final Map<String, Set<Permission>> granted = new ConcurrentHashMap<>();

    public void grant(String userName, Permission... permissions) {
        granted.put(userName, Set.of(permissions));
    }

    /**
     * The target is ignored, so a grant covers every space and page, unlike Confluence, which
     * checks the given object.
     */
    public boolean hasPermission(User user, Permission permission, Object target) {
        if (user == null) {
            return false;
        }
        if (user instanceof ConfluenceUser && ((ConfluenceUser) user).isSystemAdmin()) {
            return true;
        }
        return granted.getOrDefault(user.getName(), Set.of()).contains(permission);
    }
}
