// Stand-in for Atlassian's com.atlassian.confluence.core.ContentEntityObject: a piece of content
// with an id, a title and a storage-format body.
package com.atlassian.confluence.core;

public class ContentEntityObject {
    private long id;
    private String title;
    private String bodyAsString = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdAsString() {
        return String.valueOf(id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyAsString() {
        return bodyAsString;
    }

    public void setBodyAsString(String bodyAsString) {
        this.bodyAsString = bodyAsString;
    }
}
