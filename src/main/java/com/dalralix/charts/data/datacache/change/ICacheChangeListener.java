package com.dalralix.charts.data.datacache.change;

/**
 * Told when the cached data of an instrument it listens to have changed, so what it holds is stale.
 */
public interface ICacheChangeListener {
    /**
     * Called synchronously by fireCacheChanged, on the thread that fires it.
     */
    void cacheChanged();
}
