/*
 * Keeps a list of listeners for each instrument and calls every listener in it when
 * fireCacheChanged is given that instrument. A list is created on the first add for its instrument
 * and is never taken out of the map, even once it is empty.
 */
package com.dalralix.charts.data.datacache.change;

import com.dalralix.api.Instrument;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of each instrument's cached data; fireCacheChanged tells those of one instrument.
 */
public class CacheChangeTracker implements ICacheChangeTracker {
    /**
     * The concurrent map and the copy-on-write lists let adds, removes and firing run on different
     * threads. A firing loop walks a snapshot of the list, so a listener added during a firing is
     * not called by that loop.
     */
    private final Map<Instrument, List<ICacheChangeListener>> listeners = new ConcurrentHashMap<>();

    @Override
    public void addCacheChangeListener(Instrument instrument, ICacheChangeListener listener) {
        // computeIfAbsent makes a single list per instrument even when two threads add at once.
        // Adding the same listener twice makes it called twice per firing.
        listeners.computeIfAbsent(instrument, i -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void removeCacheChangeListener(Instrument instrument, ICacheChangeListener listener) {
        List<ICacheChangeListener> list = listeners.get(instrument);
        if (list != null) {
            // List.remove drops only the first equal entry, so a listener added twice stays once.
            list.remove(listener);
        }
    }

    public void fireCacheChanged(Instrument instrument) {
        // With no listener added for the instrument, nothing happens. An exception from a listener
        // ends the loop, so the listeners after it are not told.
        List<ICacheChangeListener> list = listeners.get(instrument);
        if (list != null) {
            for (ICacheChangeListener listener : list) {
                listener.cacheChanged();
            }
        }
    }
}
