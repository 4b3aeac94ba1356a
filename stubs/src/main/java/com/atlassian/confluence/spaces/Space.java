// Stand-in for Atlassian's com.atlassian.confluence.spaces.Space: a plain space record.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.user.ConfluenceUser;

public class Space {
    private String key;
    private String name;
    private String description;
    private ConfluenceUser creator;

    public Space(String key) {
        this.key = key;
    }

    public Space(Space other) {
        this(other.key);
        this.name = other.name;
        this.description = other.description;
        this.creator = other.creator;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ConfluenceUser getCreator() {
        return creator;
    }

    public void setCreator(ConfluenceUser creator) {
        this.creator = creator;
    }
}
