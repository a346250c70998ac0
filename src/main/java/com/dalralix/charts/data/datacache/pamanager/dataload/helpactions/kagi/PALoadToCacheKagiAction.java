/*
 * Builds Kagi bars for a cache time range and writes them into per-day chunk files. A lazily
 * created CacheKagiCreator passes the bars it creates to a KagiCacheDayLiveFeedListener, which
 * groups them by day start. flushDataToFiles then merges each day's created bars with the bars
 * already stored in that day's file and rewrites the whole file.
 * updateCreatorWithThePreviousDaysLastBar seeds the creator with the last one or two bars of an
 * earlier file, so construction continues across file boundaries, and returns the time just after
 * them.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi;

import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;
import com.dalralix.charts.data.datacache.kagi.IKagiCreator;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PACacheManager;
import com.dalralix.charts.data.datacache.pamanager.creators.CacheKagiCreator;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheTIAction;
import com.dalralix.charts.data.datacache.wrapper.TimeInterval;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;

public class PALoadToCacheKagiAction extends PAAbstractLoadToCacheTIAction<IKagi, IKagiLiveFeedListener, IKagiCreator,
        IKagiCreator, ITailoredFeedDescriptor<IKagi>> {

    private IKagiCreator creator;
    
    public PALoadToCacheKagiAction(IFeedDataProvider feedDataProvider,
            IPACacheManager paCacheManager,
            ITailoredFeedDescriptor<IKagi> feedDescriptor, IPercentLoadingProgressListener progressListener, long fromCacheTime,
            long toCacheTime) throws DataCacheException {
        
        super(feedDataProvider, paCacheManager, feedDescriptor, progressListener, fromCacheTime, toCacheTime);
    }

    @Override
    protected KagiData[] createDataBuffer(int size) {
        return new KagiData[size];
    }

    @Override
    protected IKagiCreator getOrCreateCreator() throws DataCacheException {
        // Created once per action and then reused, so all days in the range share one creator and
        // its state.
        if (creator == null) {
            creator = new CacheKagiCreator(getFeedDescriptor(), getOrCreateCacheBarFeedListener());
        }
        return creator;
    }
    
    @Override
    protected void initCacheBarFeedListener() {
        KagiCacheDayLiveFeedListener listener = new KagiCacheDayLiveFeedListener();
        setBarListener(listener);
    }
    
    @Override
    protected void flushDataToFiles(IKagiLiveFeedListener barListener, long currentDay) throws DataCacheException, TimeoutException,
            IOException {
        
        // Ensures the creator, built around the cache bar listener, exists before that listener is
        // read and cast below.
        getOrCreateCreator();
        // The cast relies on initCacheBarFeedListener having installed a
        // KagiCacheDayLiveFeedListener.
        KagiCacheDayLiveFeedListener listener = (KagiCacheDayLiveFeedListener) getBarListener();
        // Keys are day starts, and the TreeMap visits the days in ascending order.
        TreeMap<Long, List<IKagi>> barMap = listener.getBarMap();
        TreeMap<Long, List<IKagi>> finalBarMap = new TreeMap<Long, List<IKagi>>();
        for (Map.Entry<Long, List<IKagi>> entry : barMap.entrySet()) {
            long dayStart = entry.getKey();
            File file = getPaCacheManager().getChunkFile(getFeedDescriptor(), dayStart, 5);
            List<IKagi> originalBars = null;
            try (ICacheReadConnection readConnection = getPaCacheManager().getCacheCore().getCacheReadConnection(file);) {
                originalBars = getPaCacheManager().getAllKagiInDirectOrder(file, readConnection, getFeedDescriptor(),
                        dayStart, new LoadingProgressAdapter() {});
            }
            // The empty check guards the index, and only an unfinished trailing bar is dropped.
            if (!originalBars.isEmpty() && !((KagiData)originalBars.get(originalBars.size() - 1)).isFinishedFromTheEnd()) {
                originalBars.remove(originalBars.size() - 1); // we will use new already created by creator
            }
            List<IKagi> createdBars = entry.getValue();
            if (originalBars.isEmpty()) {
                originalBars.addAll(createdBars);
            } else {
                IKagi lastAlreadySavedBar = originalBars.get(originalBars.size() - 1);
                for (IKagi createdBar : createdBars) {
                    // Only created bars starting strictly after the start of the last kept file
                    // bar are considered, so bars that were already saved are skipped.
                    if ( createdBar.getTime() > lastAlreadySavedBar.getTime() ) {
                        TimeInterval createdInterval = new TimeInterval(createdBar.getTime(), createdBar.getEndTime());
                        TimeInterval lastSavedInterval = new TimeInterval(lastAlreadySavedBar.getTime(), lastAlreadySavedBar.getEndTime());
                        // A created bar whose span overlaps the last kept bar is not appended. For
                        // example, with a last bar spanning 100 to 200, a created bar spanning 150
                        // to 260 is not appended, but one spanning 250 to 300 is.
                        if ( createdInterval.intersects(lastSavedInterval) ) {
                            if (lastAlreadySavedBar.getTime() == createdBar.getTime()) {
                                originalBars.set(originalBars.size() - 1, createdBar);
                            }
                        } else {
                            originalBars.add(createdBar);
                        }
                    }
                }
            }
            // Days that end up with no bars are not rewritten.
            if (!originalBars.isEmpty()) {
                finalBarMap.put(entry.getKey(), originalBars);
            }
        }
        // If the current day produced no bars and has no chunk file yet, an empty list is queued
        // so that an empty file gets written for that day.
        if (!finalBarMap.containsKey(new Long(currentDay))) {
            File file = getPaCacheManager().getChunkFile(getFeedDescriptor(), currentDay, 5);
            if (!file.exists()) {
                finalBarMap.put(currentDay, new ArrayList<IKagi>());
            }
        }
        // All write connections are opened before any file is deleted or written. The finally
        // block closes every connection opened so far, even when a later open or write throws.
        Map<Long, ICacheWriteConnection> writeConnections = new HashMap<>();
        try {
            for (Map.Entry<Long, List<IKagi>> entry : finalBarMap.entrySet()) {
                File file = getChunkFile(entry.getKey());
                ICacheWriteConnection writeCon = getPaCacheManager().getCacheCore().getCacheWriteConnection(file);
                writeConnections.put(entry.getKey(), writeCon);
            }
            for (Map.Entry<Long, List<IKagi>> entry : finalBarMap.entrySet()) {
                File file = getChunkFile(entry.getKey());
                ICacheWriteConnection writeCon = writeConnections.get(entry.getKey());
                // The old file is removed because the merged list already holds all the bars to
                // keep, and it is written from scratch.
                if (writeCon.isFileExists()) {
                    writeCon.deleteFile();
                }
                if (entry.getKey() == getPaCacheManager().getLastPossibleCacheFileTime()) { // last possible cache file: drop its pending delayed writes
                    ((PACacheManager)getPaCacheManager()).clearDelayedWriteTasks(file);
                }
                getPaCacheManager().writeBarsToChunkFile(getFeedDescriptor(), file, entry.getValue()
                        .toArray(new KagiData[entry.getValue().size()]), 5, writeCon);
            }
        } finally{
            for (Map.Entry writeConEntry : writeConnections.entrySet()) {
                ((ICacheWriteConnection) writeConEntry.getValue()).close();
            }
        }
    }
    
    @Override
    protected long updateCreatorWithThePreviousDaysLastBar(long previousCacheFileTime) throws DataCacheException, IOException, TimeoutException {
        // The code treats the last list element as the in-progress bar and the one before it as
        // the last completed bar.
        List<IKagi> barsInFile = getPaCacheManager().getLastTwoKagiFromFileInReverseOrder(getFeedDescriptor(), previousCacheFileTime,
                5, new LoadingProgressAdapter(){});
        if (barsInFile == null || barsInFile.isEmpty()) {
            // Long.MIN_VALUE signals that the previous file holds no bars to continue from, and
            // the creator is left untouched.
            return Long.MIN_VALUE;
        }
        if (barsInFile.size() == 1) {
            getOrCreateCreator().setupLastData(barsInFile.get(0));
        } else if (barsInFile.size() > 1){
            IKagi inProgressKagi = barsInFile.get(barsInFile.size() - 1);
            IKagi lastCompleted = barsInFile.get(barsInFile.size() - 2);
            getOrCreateCreator().setupLastData(lastCompleted, inProgressKagi);
        }
        // Resumes just after the last bar. For example, an end time of 1000 yields 1001.
        return barsInFile.get(barsInFile.size() - 1).getEndTime() + 1L;
    }
    
    @Override
    protected KagiFeedDescriptor createNewFeedDescriptor() {
        // Copies every setting from the current descriptor except instrument and offer side, which
        // come from this action's own getters.
        return new KagiFeedDescriptor(getInstrument(), getOfferSide(), getFeedDescriptor().getPriceRange(),
            getFeedDescriptor().getTimeSession(), getFeedDescriptor().getCreationPoint(),
            getFeedDescriptor().getPeriod()); 
    }

    
}
