/*
 * Injectable pass-through to Confluence's SpaceManager for looking up, creating and saving spaces.
 * Each method forwards its arguments and returns the result unchanged.
 */
package com.tngtech.atlassian.compat.confluence10.space;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.ConfluenceUser;

import jakarta.inject.Inject;

public class SpaceManagerWrapperConfluence10 {

    private final SpaceManager altassianSpaceManager;

    @Inject
    public SpaceManagerWrapperConfluence10(SpaceManager altassianSpaceManager) {
        this.altassianSpaceManager = altassianSpaceManager;
    }

    public Space getSpace(String spaceId) {
        return altassianSpaceManager.getSpace(spaceId);
    }

    public Space createSpace(String key, String name, String description, ConfluenceUser creator) {
        // Passes key, name, description and creator in that order and returns the Space the
        // manager creates.
        return altassianSpaceManager.createSpace(key, name, description, creator);
    }

    public void saveSpace(Space space, Space originalSpace) {
        // Forwards the edited space first and the original space second.
        altassianSpaceManager.saveSpace(space, originalSpace);
    }
}
