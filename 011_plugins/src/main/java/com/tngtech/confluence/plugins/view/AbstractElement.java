package com.tngtech.confluence.plugins.view;

/**
 * Something a RenderHelper displays: a title over its content.
 */
public abstract class AbstractElement {
    private final String title;
    private final String content;

    protected AbstractElement(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
