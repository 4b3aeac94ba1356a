// Stand-in for Atlassian's com.atlassian.cache.Cache: an in-memory map.
package com.atlassian.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {
    /**
     * No expiry here, unlike configurable Atlassian caches.
     */
    private final Map<Object, Object> entries = new ConcurrentHashMap<>();

    public Object get(Object key) {
        return entries.get(key);
    }

    public void put(Object key, Object value) {
        entries.put(key, value);
    }

    public void remove(Object key) {
        entries.remove(key);
    }
}
