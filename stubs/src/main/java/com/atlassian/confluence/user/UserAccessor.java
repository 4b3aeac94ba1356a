// Stand-in for Atlassian's com.atlassian.confluence.user.UserAccessor: the host's users in memory.
package com.atlassian.confluence.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserAccessor {
    private final Map<String, ConfluenceUser> users = new ConcurrentHashMap<>();

    public void addUser(ConfluenceUser user) {
        users.put(user.getName(), user);
    }

    public ConfluenceUser getUserByName(String name) {
        return name == null ? null : users.get(name);
    }
}
