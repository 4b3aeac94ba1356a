// Stand-in for Atlassian's com.atlassian.confluence.pages.PageManager: pages kept in memory.
package com.atlassian.confluence.pages;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PageManager {
    private final Map<Long, Page> pages = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    public void saveContentEntity(Page page) {
        if (page.getId() == 0) {
            page.setId(ids.incrementAndGet());
        }
        pages.put(page.getId(), page);
    }

    public Page getById(long id) {
        return pages.get(id);
    }

    public Page getPage(String spaceKey, String title) {
        return pages.values().stream()
                .filter(p -> Objects.equals(p.getSpaceKey(), spaceKey) && Objects.equals(p.getTitle(), title))
                .findFirst().orElse(null);
    }
}
