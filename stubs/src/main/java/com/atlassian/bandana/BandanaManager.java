// Stand-in for Atlassian's com.atlassian.bandana.BandanaManager: values kept in memory per context.
package com.atlassian.bandana;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BandanaManager {
    /**
     * Memory only here; Confluence stores Bandana values persistently.
     */
    private final Map<BandanaContext, Map<String, Object>> values = new ConcurrentHashMap<>();

    public void setValue(BandanaContext context, String key, Object value) {
        values.computeIfAbsent(context, c -> new ConcurrentHashMap<>()).put(key, value);
    }

    public Object getValue(BandanaContext context, String key) {
        return values.getOrDefault(context, Map.of()).get(key);
    }
}
