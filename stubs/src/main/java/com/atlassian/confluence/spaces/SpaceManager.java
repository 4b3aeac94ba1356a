// Stand-in for Atlassian's com.atlassian.confluence.spaces.SpaceManager: spaces kept in memory by key.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpaceManager {
    private final Map<String, Space> spaces = new ConcurrentHashMap<>();

    public Space getSpace(String key) {
        Space space = spaces.get(key);
        return space == null ? null : new Space(space);
    }

    /**
     * The description and creator are ignored, where Confluence stores both.
     */
    public Space createSpace(String key, String name, String description, ConfluenceUser creator) {
        if (spaces.containsKey(key)) {
            throw new IllegalArgumentException("A space with key " + key + " already exists");
        }
        Space space = new Space(key);
        space.setName(name);
        spaces.put(key, space);
        return new Space(space);
    }

    public void saveSpace(Space space, Space originalSpace) {
        if (!spaces.containsKey(originalSpace.getKey())) {
            throw new IllegalArgumentException("No space with key " + originalSpace.getKey());
        }
        spaces.put(space.getKey(), new Space(space));
    }
}
