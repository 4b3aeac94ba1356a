// Stand-in for Atlassian's com.atlassian.confluence.spaces.Space: a plain space record.
package com.atlassian.confluence.spaces;

public class Space {
    private String key;
    private String name;

    public Space(String key) {
        this.key = key;
    }

    public Space(Space other) {
        this(other.key);
        this.name = other.name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
