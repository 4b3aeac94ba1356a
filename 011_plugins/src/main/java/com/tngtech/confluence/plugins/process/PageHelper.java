package com.tngtech.confluence.plugins.process;

import com.atlassian.confluence.pages.Page;

/**
 * The reading and writing of a page's body is hidden behind this PageHelper interface.
 */
public interface PageHelper {
    String getBody(Page page);
    void setBody(Page page, String body);
}
