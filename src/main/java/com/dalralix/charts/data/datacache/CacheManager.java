/*
 * Deletes cache files through a write connection from the shared CacheCore instance.
 * safeDeleteFile is for callers that can carry on when a delete fails.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.charts.data.datacache.core.CacheCore;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes cache files while holding them.
 */
public class CacheManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(CacheManager.class);

    public static void deleteFile(File file) throws IOException, TimeoutException {
        // Try-with-resources closes the connection even when deleteFile throws, so the file is
        // released on failure too.
        try (ICacheWriteConnection connection = CacheCore.getInstance().getCacheWriteConnection(file)) {
            connection.deleteFile();
        }
    }

    /**
     * Deletes the file; a failure is only logged.
     */
    public static void safeDeleteFile(File file) {
        // Only IOException and TimeoutException are caught; runtime exceptions still reach the
        // caller.
        try {
            deleteFile(file);
        } catch (IOException | TimeoutException e) {
            // Logs the file path, the message and the full stack trace.
            LOGGER.error("Cannot delete cache file [" + file + "]: " + e.getMessage(), e);
        }
    }
}
