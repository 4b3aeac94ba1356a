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

    @Override
    public boolean equals(Object o) {
        return o instanceof UserKey && ((UserKey) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
