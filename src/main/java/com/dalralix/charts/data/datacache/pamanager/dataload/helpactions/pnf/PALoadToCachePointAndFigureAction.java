/*
 * Builds point-and-figure bars for a cache time range and writes them into per-day chunk files. A
 * lazily created CachePointAndFigureCreator passes the bars it builds to a
 * PointAndFigureCacheDayLiveFeedListener, which groups them by day start. flushDataToFiles then
 * merges each day's new bars with the bars already stored in that day's chunk file and rewrites
 * the file. updateCreatorWithThePreviousDaysLastBar seeds the creator with the last stored bar of
 * the previous file, so bar construction carries on across a file boundary. The base class decides
 * the order of these calls; the creator and the bar listener are the only state shared between
 * them.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PACacheManager;
import com.dalralix.charts.data.datacache.pamanager.creators.CachePointAndFigureCreator;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheTIAction;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;
import com.dalralix.charts.data.datacache.wrapper.TimeInterval;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;

public class PALoadToCachePointAndFigureAction extends PAAbstractLoadToCacheTIAction<
        IPointAndFigure,
        IPointAndFigureLiveFeedListener,
        IPointAndFigureCreator,
        IPointAndFigureCreator,
        ITailoredFeedDescriptor<IPointAndFigure>
        > {

    /**
     * Created on the first getOrCreateCreator call and reused afterwards, so the state set by
     * setupLastData carries over to the bars built later.
     */
    private CachePointAndFigureCreator creator;

    public PALoadToCachePointAndFigureAction(
            IFeedDataProvider feedDataProvider,
            IPACacheManager paCacheManager,
            ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor,
            IPercentLoadingProgressListener progressListener,
            long fromCacheTime,
            long toCacheTime) throws DataCacheException {
        super(feedDataProvider, paCacheManager, feedDescriptor, progressListener, fromCacheTime, toCacheTime);
    }

    @Override
    protected CachePointAndFigureCreator getOrCreateCreator() throws DataCacheException {
        if (creator == null) {
            creator = new CachePointAndFigureCreator(getFeedDescriptor(), getOrCreateCacheBarFeedListener());
        }
        return creator;
    }

    @Override
    protected PointAndFigureData[] createDataBuffer(int size) {
        return new PointAndFigureData[size];
    }

    /**
     * flushDataToFiles casts getBarListener() to this listener type, so swapping in another
     * listener type here would make that cast fail.
     */
    @Override
    protected void initCacheBarFeedListener() {
        setBarListener(new PointAndFigureCacheDayLiveFeedListener());
    }

    /**
     * Reads the bar map through getBarListener() rather than through the _barListener argument.
     * Every day in the map is merged with its stored file, and all resulting files are rewritten
     * together.
     */
    @Override
    protected void flushDataToFiles(IPointAndFigureLiveFeedListener _barListener, long currentDay) throws DataCacheException, TimeoutException, IOException {
        // Makes sure the creator exists before flushing; the returned value is not used here.
        getOrCreateCreator();
        // write data into file
        PointAndFigureCacheDayLiveFeedListener barListener = ((PointAndFigureCacheDayLiveFeedListener) getBarListener());
        TreeMap<Long, List<IPointAndFigure>> origBarsMap = barListener.getBarMap();
        TreeMap<Long, List<IPointAndFigure>> barsMap = new TreeMap<Long, List<IPointAndFigure>>();
        for (Map.Entry<Long, List<IPointAndFigure>> barListEntry : origBarsMap.entrySet()) {
            final long dayStart = barListEntry.getKey();
            // The same value 5 is passed to every chunk-file read and write in this class.
            final File file = getPaCacheManager().getChunkFile(getFeedDescriptor(), dayStart, 5);
            List<IPointAndFigure> originalBars;
            // The read connection is closed by try-with-resources before the same file is opened
            // for writing further down.
            try (ICacheReadConnection readConnection = getPaCacheManager().getCacheCore().getCacheReadConnection(file)) {
                originalBars = getPaCacheManager().getAllBarsInDirectOrder(file, readConnection, getFeedDescriptor(), dayStart, new LoadingProgressAdapter() {
                });
            }
            // A stored last bar that is not finished from the end is dropped, so a newer bar built
            // from fresh data can take its place.
            if (!originalBars.isEmpty() && !((PointAndFigureData) originalBars.get(originalBars.size() - 1)).isFinishedFromTheEnd()) {
                originalBars.remove(originalBars.size() - 1);
            }
            final List<IPointAndFigure> createdBars = barListEntry.getValue();
            if (originalBars.isEmpty()) {
                originalBars.addAll(createdBars);
            } else {
                // Every created bar is compared with this one fixed bar, not with the bars
                // appended during the loop.
                final IPointAndFigure lastAlreadySavedBar = originalBars.get(originalBars.size() - 1);
                // Only created bars that start after the stored last bar, and whose interval does
                // not intersect it, are appended. For example, if the stored last bar spans 100 to
                // 200, a created bar spanning 150 to 300 is not added, while one spanning 250 to
                // 300 is.
                for (IPointAndFigure createdBar : createdBars) {
                    if (createdBar.getTime() > lastAlreadySavedBar.getTime()) {
                        TimeInterval createdInterval = new TimeInterval(createdBar.getTime(), createdBar.getEndTime());
                        TimeInterval lastSavedInterval = new TimeInterval(lastAlreadySavedBar.getTime(), lastAlreadySavedBar.getEndTime());
                        if (!createdInterval.intersects(lastSavedInterval)) {
                            originalBars.add(createdBar);
                        } else {
                            if (lastAlreadySavedBar.getTime() == createdBar.getTime()) {
                                originalBars.set(originalBars.size() - 1, createdBar);
                            }
                        }
                    }
                }
            }
            // A day whose merged list is empty gets no map entry, so its file is left untouched.
            if (!originalBars.isEmpty()) {
                barsMap.put(barListEntry.getKey(), originalBars);
            }
        }
        // When the current day has no bars and no chunk file yet, it gets an empty entry so that
        // an empty file is still written for it.
        final Long currentDayLong = new Long(currentDay);
        if (!barsMap.containsKey(currentDayLong)) {
            File file = getPaCacheManager().getChunkFile(getFeedDescriptor(), currentDay, 5);
            if (!file.exists()) {
                barsMap.put(currentDayLong, new ArrayList<IPointAndFigure>());
            }
        }
        // All write connections are opened before any file is written. The finally block closes
        // every one that was opened, even if a later open or write fails.
        Map<Long, ICacheWriteConnection> writeConnections = new HashMap<Long, ICacheWriteConnection>();

        try {
            // open all cache files
            for (Map.Entry<Long, List<IPointAndFigure>> barListEntry : barsMap.entrySet()) {
                File file = getChunkFile(barListEntry.getKey().longValue());
                ICacheWriteConnection writeCon = getPaCacheManager().getCacheCore().getCacheWriteConnection(file);
                writeConnections.put(barListEntry.getKey(), writeCon);
            }
            // save bars into local files
            for (Map.Entry<Long, List<IPointAndFigure>> barListEntry : barsMap.entrySet()) {
                final File file = getChunkFile(barListEntry.getKey());
                ICacheWriteConnection writeCon = writeConnections.get(barListEntry.getKey());
                // Each file is deleted and then written again from the merged list, so that list
                // must hold every bar the day should keep.
                if (writeCon.isFileExists()) {
                    writeCon.deleteFile();
                }
                // For the last possible cache file time, pending delayed writes for the file are
                // cleared before rewriting it. This cast assumes the manager is a PACacheManager.
                if (barListEntry.getKey().longValue() == getPaCacheManager().getLastPossibleCacheFileTime()) {
                    ((PACacheManager) getPaCacheManager()).clearDelayedWriteTasks(file);
                }
                getPaCacheManager().writeBarsToChunkFile(getFeedDescriptor(), file, barListEntry.getValue().toArray(new PointAndFigureData[barListEntry.getValue().size()]), 5, writeCon);
            }
        } finally {
            // close cache files
            for (Map.Entry<Long, ICacheWriteConnection> writeConnectionEntry : writeConnections.entrySet()) {
                writeConnectionEntry.getValue().close();
            }
        }


    }

    /**
     * Returns the time from which building should resume. That is Long.MIN_VALUE when the previous
     * file has no last bar; otherwise it is the last bar's end time plus 1, so a bar ending at
     * 5000 gives 5000 + 1 = 5001. Only in the second case is the creator seeded with that bar.
     */
    @Override
    protected long updateCreatorWithThePreviousDaysLastBar(long previousCacheFileTime) throws DataCacheException, IOException, TimeoutException {
        final File previousFile = getPaCacheManager().getChunkFile(getFeedDescriptor(), previousCacheFileTime, 5);
        IPointAndFigure lastBarInFile;
        try (ICacheReadConnection readConnection = getPaCacheManager().getCacheCore().getCacheReadConnection(previousFile)) {
            lastBarInFile = (IPointAndFigure) getPaCacheManager().getLastBarFromFile(
                    previousFile, getFeedDescriptor(), previousCacheFileTime, true, true, 5, readConnection);
        }
        if (lastBarInFile == null) {
            return Long.MIN_VALUE;
        }
        getOrCreateCreator().setupLastData(lastBarInFile);
        return lastBarInFile.getEndTime() + 1;
    }

    /**
     * Builds a new descriptor that copies the price range, reversal amount, time session,
     * calculation method and period from the current one, and takes the instrument and offer side
     * from this action's getters. The raw cast adapts the result to the generic return type.
     */
    @Override
    protected ITailoredFeedDescriptor<IPointAndFigure> createNewFeedDescriptor() {
        return (ITailoredFeedDescriptor) new PointAndFigureFeedDescriptor(
                getInstrument(),
                getFeedDescriptor().getPriceRange(),
                getFeedDescriptor().getReversalAmount(),
                getOfferSide(),
                getFeedDescriptor().getTimeSession(),
                getFeedDescriptor().getCalculationMethod(),
                getFeedDescriptor().getPeriod()
        );

    }
}
