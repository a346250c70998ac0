/*
 * Creates line breaks for a range of cache days and stores them. A lazily made
 * `CacheLineBreakCreator` emits bars into a `LineBreakCacheDayLiveFeedListener`, which groups them
 * by cache day. `flushDataToFiles` merges each day's new bars with the bars already stored for
 * that day, then deletes and rewrites the day file. Before creating a day,
 * `updateCreatorWithThePreviousDaysLastBar` seeds the creator with the previous day's line breaks.
 * `createNewFeedDescriptor` rebuilds the descriptor from the current one.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PACacheManager;
import com.dalralix.charts.data.datacache.pamanager.creators.CacheLineBreakCreator;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheTIAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;

/**
 * Load action class that creates {@link ILineBreak line breaks} for the requested cache days
 * and stores them to the cache day files.
 */
public class PALoadToCacheLineBreakAction
extends PAAbstractLoadToCacheTIAction<
        ILineBreak,
        ILineBreakLiveFeedListener,
        ILineBreakCreator,
        ILineBreakCreator,
        ITailoredFeedDescriptor<ILineBreak>
> {

    /**
     * Created at most once per action and reused, so bar state carries across days within one
     * load.
     */
    private ILineBreakCreator creator;

    /**
     * Creates load action to cache
     */
    public PALoadToCacheLineBreakAction(
            IFeedDataProvider feedDataProvider,
            IPACacheManager paCacheManager,
            ITailoredFeedDescriptor<ILineBreak> feedDescriptor,
            IPercentLoadingProgressListener progressListener,
            long fromCacheTime,
            long toCacheTime
    ) throws DataCacheException {
        super(feedDataProvider, paCacheManager, feedDescriptor, progressListener, fromCacheTime, toCacheTime);
    }
    
    @Override
    protected LineBreakData[] createDataBuffer(int size) {
        return new LineBreakData[size];
    }

    @Override
    protected ILineBreakCreator getOrCreateCreator() throws DataCacheException {
        if (creator == null) {
            // The creator is bound to the cache bar listener, so every bar it produces lands in
            // the per-day map that `flushDataToFiles` reads.
            creator = new CacheLineBreakCreator(getFeedDescriptor(), getOrCreateCacheBarFeedListener());
        }
        return creator;
    }

    @Override
    protected void initCacheBarFeedListener() {
        // `flushDataToFiles` casts the bar listener to this type, so installing any other listener
        // there would fail with a `ClassCastException`.
        LineBreakCacheDayLiveFeedListener listener = new LineBreakCacheDayLiveFeedListener();
        setBarListener(listener);
    }
    
    /**
     * Merges the created bars with the bars already stored in each cache day file
     * and rewrites those files. When no file exists for the current day, an empty one is written.
     */
    @Override
    protected void flushDataToFiles(ILineBreakLiveFeedListener barListener, long currentDay) throws DataCacheException, TimeoutException, IOException {
        // ensure creator is initialized, since it places bar to cache feed listener
        getOrCreateCreator();
        // Bars are read from the installed listener's map, not through the `barListener`
        // parameter.
        LineBreakCacheDayLiveFeedListener listener = (LineBreakCacheDayLiveFeedListener) getBarListener();
        TreeMap<Long, List<ILineBreak>> barMap = listener.getBarMap();
        
        // Holds only the days that end up with bars to write, ordered by day start.
        TreeMap<Long, List<ILineBreak>> finalBarMap = new TreeMap<>();
        for (Map.Entry<Long, List<ILineBreak>> entry: barMap.entrySet()) {
            // read original bars to determine last completed bar in the middle of stored file in case load intermiddle of stored range interval
            long dayStart = entry.getKey();
            File file = getPaCacheManager().getChunkFile(getFeedDescriptor(), dayStart, 5);
            List<ILineBreak> originalBars = null;
            try (ICacheReadConnection readConnection = getPaCacheManager().getCacheCore().getCacheReadConnection(file)) {
                originalBars =
                        getPaCacheManager().getAllNLineBreakInDirectOrder(
                                file,
                                readConnection,
                                getFeedDescriptor(),
                                dayStart,
                                new LoadingProgressAdapter() {
                                }
                        );
            }
            // A stored trailing bar that is not finished from the end is dropped so the newly
            // created version can take its place. For example, stored `[A, B, C]` with C open
            // becomes `[A, B]`, and created bars starting after B are then appended.
            if (
                    !originalBars.isEmpty()
                    &&
                    !((LineBreakData) originalBars.get(originalBars.size() - 1)).isFinishedFromTheEnd()
            ) {
                originalBars.remove(originalBars.size() - 1);
            }
            List<ILineBreak> createdBars = entry.getValue();
            // With nothing left from storage, every created bar for the day is kept, in arrival
            // order.
            if (originalBars.isEmpty()) {
                originalBars.addAll(createdBars);
            } else {
                ILineBreak lastAlreadySavedBar = originalBars.get(originalBars.size() - 1);
                // add only those bars that have greater time
                for (ILineBreak createdBar: createdBars) {
                    // The comparison is strict, so a created bar with the same start time as the
                    // last kept stored bar is discarded and the stored one wins.
                    if (createdBar.getTime() > lastAlreadySavedBar.getTime()) {
                        originalBars.add(createdBar);
                    }
                }
            }
            // Days whose merged list is empty are not rewritten.
            if (!originalBars.isEmpty()) {
                finalBarMap.put(entry.getKey(), originalBars);
            }
        }
        if (!finalBarMap.containsKey(new Long(currentDay))) {
            File file = getPaCacheManager().getChunkFile(getFeedDescriptor(), currentDay, 5);
            // An empty list is queued for the current day only when no file for it exists yet, so
            // an existing file for that day is never rewritten with no bars.
            if (!file.exists()) {
                finalBarMap.put(currentDay, new ArrayList<>());
            }
        }
        // acquire write connections
        Map<Long, ICacheWriteConnection> writeConnections = new HashMap<>();
        try {
            for (Map.Entry<Long, List<ILineBreak>> entry: finalBarMap.entrySet()) {
                File file = getChunkFile(entry.getKey());
                ICacheWriteConnection writeCon = getPaCacheManager().getCacheCore().getCacheWriteConnection(file);
                writeConnections.put(entry.getKey(), writeCon);
            }
            
            // write to file
            for (Map.Entry<Long, List<ILineBreak>> entry: finalBarMap.entrySet()) {
                File file = getChunkFile(entry.getKey());
                ICacheWriteConnection writeCon = writeConnections.get(entry.getKey());
                // The day file is replaced as a whole, with the merged list holding both the kept
                // stored bars and the new ones.
                if (writeCon.isFileExists()) {
                    writeCon.deleteFile();
                }
                // drop pending delayed writes of the last possible cache file
                if (entry.getKey() == getPaCacheManager().getLastPossibleCacheFileTime()) {
                    ((PACacheManager) getPaCacheManager()).clearDelayedWriteTasks(file);
                }
                // `toArray` into a `LineBreakData[]` requires every bar in the list to be a
                // `LineBreakData`, or it throws `ArrayStoreException`.
                getPaCacheManager().writeBarsToChunkFile(
                        getFeedDescriptor(),
                        file,
                        entry.getValue().toArray(new LineBreakData[entry.getValue().size()]),
                        5,
                        writeCon
                );
            }
        } finally {
            for (Map.Entry<Long, ICacheWriteConnection> entry: writeConnections.entrySet()) {
                entry.getValue().close();
            }
        }
    }
    
    @Override
    protected long updateCreatorWithThePreviousDaysLastBar(long previousCacheFileTime) throws DataCacheException, IOException, TimeoutException {
        // Loads the previous day's line breaks and hands them to the creator so that creation
        // continues from them. It returns one millisecond after the last bar's end, for example
        // 1000 for an end of 999, or `Long.MIN_VALUE` when that day has no bars.
        ILineBreak[] barsInFile =
                getFeedDataProvider()
                .getPriceAggregationDataProvider()
                .loadLineBreaksForCreator(getFeedDescriptor(), previousCacheFileTime);
        getOrCreateCreator().setupLastData(barsInFile);
        if (barsInFile.length > 0) {
            return barsInFile[barsInFile.length - 1].getEndTime() + 1;
        }
        return Long.MIN_VALUE;
    }
    
    @Override
    protected ITailoredFeedDescriptor<ILineBreak> createNewFeedDescriptor() {
        // Instrument and offer side come from this action's getters, while time session, creation
        // point, lookback and period are copied from the current descriptor. The raw cast adapts
        // `LineBreakFeedDescriptor` to the generic return type.
        return (ITailoredFeedDescriptor) new LineBreakFeedDescriptor(
                getInstrument(),
                getOfferSide(),
                getFeedDescriptor().getTimeSession(),
                getFeedDescriptor().getCreationPoint(),
                getFeedDescriptor().getLineBreakLookback(),
                getFeedDescriptor().getPeriod()
        );
    }

}
