package com.dalralix.charts.data.datacache.core;

import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;

/**
 * Writes a cache file through a connection that holds it.
 */
public interface IViaConnectionFileWriter {
    /**
     * Declared to throw Throwable, so callers must handle any failure.
     */
    void write(ICacheWriteConnection connection) throws Throwable;
}
