package com.dalralix.charts.data.datacache.core;

import com.dalralix.charts.data.datacache.core.connection.CacheFileConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;

import java.io.File;
import java.util.concurrent.TimeoutException;

/**
 * The file cache: every cache file is a plain file, held by one thread at a time through its
 * connections. The files are held the same way through every instance.
 */
public class CacheCore implements ICacheCore {

    private static final CacheCore INSTANCE = new CacheCore(new File(System.getProperty("java.io.tmpdir"), "dalralix-cache"));

    private final File cacheDirectory;

    /**
     * The file locks are static in CacheFileConnection, so instances with other folders still
     * share them per file path.
     */
    public CacheCore(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    /**
     * The process-wide core, for connections to files whose folder the caller knows.
     */
    public static CacheCore getInstance() {
        return INSTANCE;
    }

    @Override
    public File getCacheDirectory() {
        return cacheDirectory;
    }

    @Override
    public ICacheReadConnection getCacheReadConnection(File file) throws TimeoutException {
        // Reads and writes use the same class and the same per-file lock, so a reader also waits
        // out a writer.
        return new CacheFileConnection(file);
    }

    @Override
    public ICacheWriteConnection getCacheWriteConnection(File file) throws TimeoutException {
        return new CacheFileConnection(file);
    }
}
