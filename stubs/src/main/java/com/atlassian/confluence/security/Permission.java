// Stand-in for Atlassian's com.atlassian.confluence.security.Permission.
package com.atlassian.confluence.security;

public enum Permission {
    VIEW,
    EDIT
}
