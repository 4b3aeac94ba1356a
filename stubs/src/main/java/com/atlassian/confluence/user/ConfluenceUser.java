// Stand-in for Atlassian's com.atlassian.confluence.user.ConfluenceUser: a plain user record.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

public class ConfluenceUser implements User {
    private final String name;
    private final String fullName;
    private final boolean systemAdmin;

    public ConfluenceUser(String name, String fullName, boolean systemAdmin) {
        this.name = name;
        this.fullName = fullName;
        this.systemAdmin = systemAdmin;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    /**
     * The key comes from the name here, but Confluence's user keys are independent of user names.
     */
    public UserKey getKey() {
        return new UserKey(name);
    }

    public boolean isSystemAdmin() {
        return systemAdmin;
    }

    @Override
    public String toString() {
        return name;
    }
}
