/*
 * Merges renko bars built during a cache load into the per-period chunk files already on disk,
 * then rewrites those files. The creator is built lazily and reports its bars to a
 * RenkoCacheDayLiveFeedListener, which groups them by cache-file start time. flushDataToFiles
 * merges each group with the stored bars of its file and decides whether the current period needs
 * a trailing indication bar built from the creator's pending state. It then rewrites every
 * affected file. updateCreatorWithThePreviousDaysLastBar seeds the same creator from the previous
 * file's last bars and returns the time from which building resumes, so both methods share the one
 * creator instance.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.creators.CacheRenkoCreator;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheTIAction;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;

public class PALoadToCacheRenkoAction extends PAAbstractLoadToCacheTIAction<IRenkoBar, IRenkoLiveFeedListener, IRenkoCreator, IRenkoCreator, ITailoredFeedDescriptor<IRenkoBar>> {

    /**
     * Built once by getOrCreateCreator and reused, so flushing and seeding read and change the
     * same pending renko state.
     */
    private IRenkoCreator creator;

    public PALoadToCacheRenkoAction(IFeedDataProvider feedDataProvider, IPACacheManager paCacheManager, ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, IPercentLoadingProgressListener progressListener, long fromCacheTime, long toCacheTime) throws DataCacheException {
        super(feedDataProvider, paCacheManager, feedDescriptor, progressListener, fromCacheTime, toCacheTime);
    }

    @Override
    protected RenkoData[] createDataBuffer(int size) {
        // Elements are RenkoData, the same type the bars are cast to when they are written.
        return new RenkoData[size];
    }

    @Override
    protected IRenkoCreator getOrCreateCreator() throws DataCacheException {
        // The creator is wired to the listener current at its first call, so the bars it produces
        // go into that listener's map.
        if (creator == null) {
            creator = new CacheRenkoCreator(getFeedDescriptor(), getOrCreateCacheBarFeedListener());
        }
        return creator;
    }

    @Override
    protected void initCacheBarFeedListener() {
        // A fresh listener starts with an empty bar map.
        RenkoCacheDayLiveFeedListener listener = new RenkoCacheDayLiveFeedListener();
        this.setBarListener(listener);
    }

    @Override
    protected void flushDataToFiles(IRenkoLiveFeedListener barListener, long currentDay) throws DataCacheException, TimeoutException, IOException {
        getOrCreateCreator();
        // The cast holds because initCacheBarFeedListener installs this listener type.
        RenkoCacheDayLiveFeedListener listener = (RenkoCacheDayLiveFeedListener) getBarListener();
        TreeMap<Long, List<IRenkoBar>> barMap = listener.getBarMap();
        // Per-file lists to write, keyed by file start time; the TreeMap keeps them ascending, so
        // lastEntry is the latest file.
        TreeMap<Long, List<IRenkoBar>> finalBarMap = new TreeMap<>();
        for (Entry<Long, List<IRenkoBar>> entry : barMap.entrySet()) {
            long dayStart = entry.getKey();
            File file = getPaCacheManager().getChunkFile(getFeedDescriptor(), dayStart, 5);
            List<IRenkoBar> originalBars = null;
            try (ICacheReadConnection readConnection = getPaCacheManager().getCacheCore().getCacheReadConnection(file)) {
                originalBars = getPaCacheManager().getAllRenkoBarsInDirectOrder(file, readConnection, getFeedDescriptor(), dayStart, new LoadingProgressAdapter() {});
            }
            // A stored trailing bar that is an indication bar or not finished from the end is
            // provisional and is dropped so newly built bars can replace it. Example: stored [A,
            // B-indication] and created [B2, C] leave A, then B2 and C are appended if they start
            // after A.
            if (!originalBars.isEmpty() && (((RenkoData) originalBars.get(originalBars.size() - 1)).isIndicationRenko()
                || !((RenkoData) originalBars.get(originalBars.size() - 1)).isFinishedFromTheEnd())) {
                originalBars.remove(originalBars.size() - 1);
            }
            List<IRenkoBar> createdBars = entry.getValue();
            if (originalBars.isEmpty()) {
                originalBars.addAll(createdBars);
            } else {
                IRenkoBar lastAlreadySavedBar = originalBars.get(originalBars.size() - 1);
                for (IRenkoBar createdBar : createdBars) {
                    // Only created bars starting after the last kept stored bar are appended, so
                    // bars already saved are not written twice.
                    if (createdBar.getTime() > lastAlreadySavedBar.getTime()) {
                        originalBars.add(createdBar);
                    }
                }
            }

            // A file whose merged list is empty gets no entry from this loop.
            if (!originalBars.isEmpty()){
                finalBarMap.put(entry.getKey(), originalBars);
            }
        }

        // When the listener produced nothing for the current period, that file's stored bars,
        // minus a provisional tail, are kept so the checks below see them.
        if (!finalBarMap.containsKey(new Long(currentDay))) {
            // try to get day from file first ( then create fresh from to the end of timeframe if needed )
            File file = getPaCacheManager().getChunkFile(getFeedDescriptor(), currentDay, 5);

            if (file.exists()) {
                List<IRenkoBar> originalBars = null;
                try (ICacheReadConnection readConnection = getPaCacheManager().getCacheCore().getCacheReadConnection(file)) {
                    originalBars = getPaCacheManager().getAllRenkoBarsInDirectOrder(file, readConnection, getFeedDescriptor(), currentDay, new LoadingProgressAdapter() {});
                }
                //to create correct last renko we need to drop indication bar
                if (!originalBars.isEmpty() && (((RenkoData) originalBars.get(originalBars.size() - 1)).isIndicationRenko()
                    || !((RenkoData) originalBars.get(originalBars.size() - 1)).isFinishedFromTheEnd())) {
                    originalBars.remove(originalBars.size() - 1);
                }

                if (!originalBars.isEmpty()) {
                    finalBarMap.put(currentDay, originalBars);
                }
            }
        }
        // True when the load does not start at the history beginning and the next cache file falls
        // in a different trading session, i.e. the current file is the last of its session.
        boolean isLastDayInTheBasePeriod = (!isFromHistBeginning() && !DataCacheUtils.isTheSameTradingSession(currentDay, DataCacheUtils.getPANextCacheFileStartTime(currentDay), TimeDataUtils.getDefaultSessionPeriod()));
        // The newest cache file that can exist takes none of the indication-bar handling below.
        boolean isIntradayFile = getPaCacheManager().getLastPossibleCacheFileTime() == currentDay;

        if (!isIntradayFile) {
            // The current file has no bars and is not the last of its session, so a single
            // indication bar carries the creator's pending state across it.
            if (!finalBarMap.containsKey(new Long(currentDay)) && !isLastDayInTheBasePeriod) {
                List<IRenkoBar> indicationBarList = new ArrayList<>();
                finalBarMap.put(new Long(currentDay), indicationBarList);

                double pricePoint = ((RenkoCreator) getOrCreateCreator()).getLeftPricePoint();
                double accumulatedVolume = getOrCreateCreator().getAccumulatedVolume();
                long fec = getOrCreateCreator().getAccumulatedFEC();
                long createBarsFromTime = getOrCreateCreator().getCreateBarsFromTime();
                TickData indicationTick = new TickData();
                // The pending price is used only when both sentinels were replaced; otherwise a
                // null tick is passed to createRenkoIndicationBar.
                if ((pricePoint != Double.MIN_VALUE && createBarsFromTime != Long.MAX_VALUE)) {
                    indicationTick.setTime(createBarsFromTime);
                    indicationTick.ask = pricePoint;
                    indicationTick.askVol = accumulatedVolume;
                } else {
                    indicationTick = null;
                }

                // The direction defaults to falling when there is no completed renko or its
                // direction is null.
                boolean rising = false;
                RenkoData lastCompletedRenko = (RenkoData) getOrCreateCreator().getLastCompletedData();
                if (lastCompletedRenko != null && lastCompletedRenko.isRising() != null){
                    rising = lastCompletedRenko.isRising();
                }

                RenkoData indicationBar = DataCacheUtils.createRenkoIndicationBar(indicationTick, currentDay, rising);
                indicationBar.setFormedElementsCount(fec);
                // When rising, the wick is the current minimum and the opposite wick the current
                // maximum; when falling they swap.
                indicationBar.setWickPrice(rising ? getOrCreateCreator().getCurrentMinimum() : getOrCreateCreator().getCurrentMaximum());
                indicationBar.setOppositeWickPrice(rising ? getOrCreateCreator().getCurrentMaximum() : getOrCreateCreator().getCurrentMinimum());
                indicationBarList.add(indicationBar);
            } else if (!finalBarMap.containsKey(new Long(currentDay)) && isLastDayInTheBasePeriod) {
                finalBarMap.put(new Long(currentDay), new ArrayList<>());
               // removing last indication from previous cache file if needed
                long previousDay = DataCacheUtils.getPAPreviousCacheFileStartTime(currentDay);
                getPaCacheManager().removeRenkoIndicationBarsToLeft(getFeedDescriptor(), previousDay, 5, new LoadingProgressAdapter() {});
            } else if (finalBarMap.containsKey(new Long(currentDay))) {
                // Reads the last bar of the latest file in the map. When it does not end exactly
                // at next-file-start minus one (for a next file starting at T, at T - 1), an
                // indication bar is appended to cover the rest of the period.
                IRenkoBar lastBar = finalBarMap.lastEntry().getValue().get(finalBarMap.lastEntry().getValue().size() - 1);
                long lastBarEndTime = lastBar.getEndTime();
                long expectedLastBarEndTime = DataCacheUtils.getPANextCacheFileStartTime(currentDay) - 1;
                if (lastBarEndTime != expectedLastBarEndTime) { // add indication bar to the end of the current file
                    double pricePoint = ((RenkoCreator) getOrCreateCreator()).getLeftPricePoint();
                    double accumulatedVolume = getOrCreateCreator().getAccumulatedVolume();
                    long fec = getOrCreateCreator().getAccumulatedFEC();
                    long createBarsFromTime = getOrCreateCreator().getCreateBarsFromTime();
                    TickData indicationTick = new TickData();
                    if ((pricePoint != Double.MIN_VALUE && createBarsFromTime != Long.MAX_VALUE)) {
                        indicationTick.setTime(createBarsFromTime);
                        indicationTick.ask = pricePoint;
                        indicationTick.askVol = accumulatedVolume;
                    } else {
                        indicationTick = null;
                    }
                    boolean rising = false;
                    RenkoData lastCompletedRenko = (RenkoData) getOrCreateCreator().getLastCompletedData();
                    if (lastCompletedRenko != null && lastCompletedRenko.isRising() != null){
                        rising = lastCompletedRenko.isRising();
                    }
                    RenkoData indicationBar = DataCacheUtils.createRenkoIndicationBar(indicationTick, currentDay, rising);
                    indicationBar.setFormedElementsCount(fec);
                    finalBarMap.lastEntry().getValue().add(indicationBar);
                }
            }
        }

        // Guarantees that a file, even an empty one, is written for the current period, for
        // example the intraday file when no bars were built.
        if (!finalBarMap.containsKey(new Long(currentDay))) {
            finalBarMap.put(currentDay, new ArrayList<>());
        }

        // All write connections are opened before any file is deleted, so a failure to obtain one
        // leaves every file untouched; the finally block closes each connection that was opened
        // even if a write fails.
        Map<Long, ICacheWriteConnection> writeConnections = new HashMap<>();
        try {
            for (Entry<Long, List<IRenkoBar>> entry : finalBarMap.entrySet()) {
                File file = getChunkFile(entry.getKey());
                ICacheWriteConnection writeCon = getPaCacheManager().getCacheCore().getCacheWriteConnection(file);
                writeConnections.put(entry.getKey(), writeCon);
            }
            for (Entry<Long, List<IRenkoBar>> entry : finalBarMap.entrySet()) {
                File file = getChunkFile(entry.getKey());
                ICacheWriteConnection writeCon = writeConnections.get(entry.getKey());
                if (writeCon.isFileExists()) {
                    // The old file is removed before the merged list for that period is written.
                    writeCon.deleteFile();
                }
                getPaCacheManager().writeBarsToChunkFile(getFeedDescriptor(), file, entry.getValue().toArray(new RenkoData[entry.getValue().size()]), 5, writeCon);
            }
        } finally {
            for (Entry<Long, ICacheWriteConnection> entry : writeConnections.entrySet()) {
                entry.getValue().close();
            }
        }
    }

    @Override
    protected long updateCreatorWithThePreviousDaysLastBar(long previousCacheFileTime) throws DataCacheException, IOException, TimeoutException {
        File previousFile = getPaCacheManager().getChunkFile(getFeedDescriptor(), previousCacheFileTime, 5);
        List<IRenkoBar> barsInFile;
        try (ICacheReadConnection readConnection = getPaCacheManager().getCacheCore().getCacheReadConnection(previousFile)) {
            barsInFile = getPaCacheManager().getLastTwoRenkoBarsFromFileInReverseOrder(readConnection, getFeedDescriptor(), previousCacheFileTime, 5, new LoadingProgressAdapter() {});
        }

        for (IRenkoBar bar : barsInFile){
            if (((RenkoData)bar).isIndicationRenko()){
                if (bar.getOpen() > 0) {
                    RenkoData setupRenko = new RenkoData(bar.getTime(), bar.getTime() - 1, bar.getOpen(), bar.getOpen(), bar.getOpen(), bar.getOpen(), bar.getVolume(), 1);
                    setupRenko.setRising(((RenkoData) bar).isRising());
                    getOrCreateCreator().setupIndicationPoint(setupRenko);
                    return setupRenko.getEndTime() + 1;
                }
            } else if (((RenkoData)bar).isFinishedFromTheEnd()){
                getOrCreateCreator().setupLastData(bar);
                return bar.getEndTime() + 1;
            } else {
                int idx = barsInFile.indexOf(bar);
                if (barsInFile.size() > idx + 1) { // an older bar follows in reverse order
                    IRenkoBar completedBar = barsInFile.get(idx + 1);
                    getOrCreateCreator().setupLastData(completedBar);
                    return completedBar.getEndTime() + 1;
                }
                getOrCreateCreator().setupLastData(bar);
                return bar.getEndTime() + 1;
            }
        }
        // Returned when the file has no bars or only skipped indication bars.
        return Long.MIN_VALUE;
    }

    @Override
    protected ITailoredFeedDescriptor<IRenkoBar> createNewFeedDescriptor() {
        // Keeps every renko parameter of the current descriptor but takes the instrument and offer
        // side from this action; the raw cast adapts the concrete descriptor to the generic return
        // type.
        return (ITailoredFeedDescriptor) new RenkoFeedDescriptor(getInstrument(), getFeedDescriptor().getPriceRange(), getOfferSide(), getFeedDescriptor().getTimeSession(), getFeedDescriptor().getCreationPoint(), getFeedDescriptor().getPeriod(), getFeedDescriptor().getRenkoType());
    }
}
