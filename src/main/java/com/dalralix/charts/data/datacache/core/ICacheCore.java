package com.dalralix.charts.data.datacache.core;

import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;

import java.io.File;
import java.util.concurrent.TimeoutException;

/**
 * Gives connections to cache files. A connection holds its file for one thread until it is
 * closed; other threads wait for it.
 */
public interface ICacheCore {

    /**
     * The folder the caches of this core are kept in.
     */
    File getCacheDirectory();

    /**
     * Waits for the file; TimeoutException when it stays held too long or the wait is interrupted.
     * Close the connection to free it.
     */
    ICacheReadConnection getCacheReadConnection(File file) throws TimeoutException;

    ICacheWriteConnection getCacheWriteConnection(File file) throws TimeoutException;
}
