package com.dalralix.charts.utils.map;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map is limited to maximum size (count of elements). If only one additional item has to added to it when size is reached -
 * removeEldestEntry() removes the least recently accessed item (single entry, not more).
 *
 */
public class SelfClearingMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final int maxElementCount;

    public SelfClearingMap(int maxElementCount) {
        // Access order is on, so get() also refreshes an entry and eviction drops the least
        // recently used one.
        super(maxElementCount, 0.75f, true);
        this.maxElementCount = maxElementCount;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Only one entry is dropped per insert; with a limit of 0 every put is evicted at once.
        return size() > this.maxElementCount;
    }

    public int getMaxElementCount() {
        return maxElementCount;
    }
}
