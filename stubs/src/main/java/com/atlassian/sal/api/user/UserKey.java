// Stand-in for Atlassian's com.atlassian.sal.api.user.UserKey: a user's stable key.
package com.atlassian.sal.api.user;

public final class UserKey {
    private final String id;

    public UserKey(String id) {
        this.id = id;
    }

    public String getStringValue() {
        return id;
    }
}
