// Stand-in for Atlassian's com.atlassian.user.User: the called members only.
package com.atlassian.user;

public interface User {
    String getName();

    String getFullName();
}
