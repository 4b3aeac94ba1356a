/*
 * Looks up a page by id, or by space key and title, and returns its body as text stripped of
 * markup. It returns null when the page is not found or the excerpter yields no body. Both lookups
 * share one ContentEntityExcerpter built in the constructor.
 */
package com.tngtech.atlassian.compat.confluence10.content;

import com.atlassian.confluence.content.ContentEntityExcerpter;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.tngtech.atlassian.compat.common.content.CustomPageManager;

import jakarta.inject.Inject;

import java.util.Optional;

public class CustomPageManagerConfluence10 implements CustomPageManager {

    private final PageManager pageManager;

    private final ContentEntityExcerpter contentEntityExcerpter;

    @Inject
    public CustomPageManagerConfluence10(PageManager pageManager) {
        this.pageManager = pageManager;
        this.contentEntityExcerpter = new ContentEntityExcerpter();
    }

    @Override
    public String getBodyAsStringWithoutMarkupFromPageId(Long pageId) {
        ContentEntityObject contentEntityObject = pageManager.getById(pageId);
        if (contentEntityObject == null) {
            // An unknown id gives null rather than an exception.
            return null;
        }

        Optional<String> bodyMaybe = contentEntityExcerpter.getBodyAsStringWithoutMarkup(contentEntityObject);
        // An empty Optional from the excerpter also becomes null, so callers cannot tell a missing
        // page from a page without text.
        return bodyMaybe.orElse(null);
    }

    @Override
    public String getBodyAsStringWithoutMarkupFromSpaceAndPageName(String spaceKey, String pageName) {
        // Looks up the page by space key plus page title.
        Page page = pageManager.getPage(spaceKey, pageName);
        if (page == null) {
            return null;
        }

        Optional<String> bodyMaybe = contentEntityExcerpter.getBodyAsStringWithoutMarkup(page);
        return bodyMaybe.orElse(null);
    }
}
