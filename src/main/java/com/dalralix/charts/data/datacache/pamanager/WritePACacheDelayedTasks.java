/*
 * Drains the shared map of delayed bar write tasks and writes each task's bars to its intraperiod
 * file, using a write connection from the cache core and the cache manager's flush.
 */
package com.dalralix.charts.data.datacache.pamanager;

import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the bars waiting for the files of the day in progress.
 */
public class WritePACacheDelayedTasks implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(WritePACacheDelayedTasks.class);

    private final Map<File, BarWriteTask> delayedWriteTasks;
    private final IPACacheManager cacheManager;

    public WritePACacheDelayedTasks(Map<File, BarWriteTask> delayedWriteTasks, IPACacheManager cacheManager) {
        this.delayedWriteTasks = delayedWriteTasks;
        this.cacheManager = cacheManager;
    }

    @Override
    public void run() {
        List<BarWriteTask> tasks;
        // Copying and clearing under the map's lock takes the waiting tasks in one step; tasks
        // added while the writes run stay in the map for the next run.
        synchronized (delayedWriteTasks) {
            tasks = new ArrayList<>(delayedWriteTasks.values());
            delayedWriteTasks.clear();
        }
        for (BarWriteTask task : tasks) {
            // Each file gets its own connection, closed after its flush; a failure on one file is
            // logged and the remaining tasks are still written.
            try (ICacheWriteConnection connection = cacheManager.getCacheCore().getCacheWriteConnection(task.intraperiodFile)) {
                cacheManager.flushDelayedWriteTasks(task, connection);
            } catch (DataCacheException | TimeoutException | RuntimeException e) {
                LOGGER.error("Cannot write bars to [" + task.intraperiodFile + "]: " + e.getMessage(), e);
            }
        }
    }
}
