package com.dalralix.charts.data.datacache.change;

import com.dalralix.api.Instrument;

/**
 * Keeps the listeners of each instrument's cached data.
 */
public interface ICacheChangeTracker {
    void addCacheChangeListener(Instrument instrument, ICacheChangeListener listener);

    /**
     * In CacheChangeTracker, removes one registration; an unknown instrument or listener changes
     * nothing.
     */
    void removeCacheChangeListener(Instrument instrument, ICacheChangeListener listener);
}
