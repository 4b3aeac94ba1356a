// Stand-in for Atlassian's com.atlassian.cache.CacheManager: named in-memory caches.
package com.atlassian.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private final Map<String, Cache> caches = new ConcurrentHashMap<>();

    public Cache getCache(String name) {
        return caches.computeIfAbsent(name, n -> new Cache());
    }
}
