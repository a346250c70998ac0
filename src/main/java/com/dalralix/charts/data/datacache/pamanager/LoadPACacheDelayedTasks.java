/*
 * Runs when a new cache day may have begun: the cache manager's last possible cache file time is
 * taken as the current day, and every tracked feed bean older than it is picked. If any are
 * picked, all delayed bar writes run first through WritePACacheDelayedTasks on the calling thread.
 * Then each picked bean is loaded from its own time up to the current day. The tracker map and the
 * delayed-task map are shared, so each is read only while holding a lock on itself.
 */
package com.dalralix.charts.data.datacache.pamanager;

import com.dalralix.api.Instrument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * When a new cache day has begun, writes the bars still waiting for the previous one and builds
 * the subscribed feeds up to the new day.
 */
public class LoadPACacheDelayedTasks implements Runnable {

    private final Map<File, BarWriteTask> delayedWriteTasks;
    private final IPACacheManager cacheManager;
    private final Map<Instrument, List<FeedObjectBean>> currentCacheDayTrackerObjectMap;

    public LoadPACacheDelayedTasks(Map<File, BarWriteTask> delayedWriteTasks, IPACacheManager cacheManager,
            Map<Instrument, List<FeedObjectBean>> currentCacheDayTrackerObjectMap) {
        this.delayedWriteTasks = delayedWriteTasks;
        this.cacheManager = cacheManager;
        this.currentCacheDayTrackerObjectMap = currentCacheDayTrackerObjectMap;
    }

    @Override
    public void run() {
        long currentCacheDay = cacheManager.getLastPossibleCacheFileTime();
        List<FeedObjectBean> beans = new ArrayList<>();
        synchronized (currentCacheDayTrackerObjectMap) {
            for (List<FeedObjectBean> instrumentBeans : currentCacheDayTrackerObjectMap.values()) {
                for (FeedObjectBean bean : instrumentBeans) {
                    // A bean already at the current day is skipped, and each loaded bean is moved
                    // to that day, so a second run within the same day finds nothing to do.
                    if (bean.getTime() < currentCacheDay) {
                        beans.add(bean);
                    }
                }
            }
        }
        if (beans.isEmpty()) {
            return;
        }
        boolean pendingWrites;
        synchronized (delayedWriteTasks) {
            pendingWrites = !delayedWriteTasks.isEmpty();
        }
        if (pendingWrites) {
            new WritePACacheDelayedTasks(delayedWriteTasks, cacheManager).run();
        }
        for (FeedObjectBean bean : beans) {
            cacheManager.loadCache(bean, bean.getTime(), currentCacheDay);
            // Moving the bean forward after its load makes the next run start from the current day
            // instead of loading the same span again.
            bean.setTime(currentCacheDay);
        }
    }
}
