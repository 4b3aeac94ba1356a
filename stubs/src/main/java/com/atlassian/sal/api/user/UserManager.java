// Stand-in for Atlassian's com.atlassian.sal.api.user.UserManager: the request's user is the one
// the host signed in for it.
package com.atlassian.sal.api.user;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;

import jakarta.servlet.http.HttpServletRequest;

public class UserManager {
    private final UserAccessor userAccessor;

    public UserManager(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    public UserKey getRemoteUserKey(HttpServletRequest request) {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return user == null ? null : user.getKey();
    }

    public boolean isSystemAdmin(UserKey userKey) {
        // Looks the key up as a user name; SAL looks up by key.
        ConfluenceUser user = userAccessor.getUserByName(userKey.getStringValue());
        return user != null && user.isSystemAdmin();
    }
}
