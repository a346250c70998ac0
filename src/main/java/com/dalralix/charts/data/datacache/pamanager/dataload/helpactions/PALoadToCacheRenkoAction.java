/*
 * Builds Renko bars for the price-aggregation cache one cache file at a time and writes them into
 * per-day chunk files. run() works out which files are missing and streams candles or ticks for
 * each missing file through createBasicDataListener into the Renko creator. The creator is wired
 * to a RenkoCacheDayLiveFeedListener, which groups the finished bars by file start time.
 * flushDataToFiles merges those bars with what is already stored, adds an indication bar for an
 * unfinished brick where needed, and rewrites the files. The creator and the bar listener are
 * shared state across all days of one run, so they are reset or seeded between days.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.CurvesDataLoader;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.LoadDataAction;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;
import com.dalralix.charts.data.datacache.customticks.candletoticks.ICandleToTicksConverter;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PACacheManager;
import com.dalralix.charts.data.datacache.pamanager.creators.CacheRenkoCreator;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PALoadToCacheRenkoAction extends PAAbstractLoadToCacheAction<RenkoData, IRenkoLiveFeedListener, IRenkoCreator> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PALoadToCacheRenkoAction.class);
    /**
     * Lazily created by getOrCreateCreator and kept for the whole run, so brick state carries from
     * one loaded file into the next unless reset() or a seeding call replaces it.
     */
    private IRenkoCreator creator;

    public PALoadToCacheRenkoAction(IFeedDataProvider feedDataProvider, IPACacheManager paCacheManager, Instrument instrument, OfferSide offerSide, JForexPeriod jfPeriod,
            DataInterpolationDescriptor interpolationDescriptor, ILoadingProgressListener progressListener, long fromCacheTime, long toCacheTime, boolean fromHistBeginning) throws DataCacheException {
        super(feedDataProvider, paCacheManager, instrument, offerSide, jfPeriod, interpolationDescriptor, progressListener, fromCacheTime, toCacheTime, fromHistBeginning);
    }

    @Override
    protected RenkoData[] createDataBuffer(int size) {
        return new RenkoData[size];
    }

    /**
     * The arguments null, 5 and the tester-provider flag are passed the same way wherever this
     * class opens a chunk file, so the path is identical for reading, deleting and writing.
     */
    @Override
    protected File getChunkFile(long time) throws DataCacheException {
        return getPaCacheManager().getChunkFile(getInstrument(), getJfPeriod(), getOfferSide(), null, time, 5,
                getPaCacheManager().getFeedDataProvider() instanceof TesterFeedDataProvider);
    }

    /**
     * Sessions longer than one hour are forced into the EET time zone, keeping unit and unit
     * count; for example, a one-day session in another zone becomes a one-day EET period, while a
     * 30-minute session is returned unchanged.
     */
    @Override
    protected Period getBasicDataPeriod() {
        Period renkoSessionPeriod = getJfPeriod().getRenkoSession();
        if (renkoSessionPeriod.getInterval() > Period.ONE_HOUR.getInterval() && !JFTimeZone.EET.equals(renkoSessionPeriod.getJFTimeZone())) {
            renkoSessionPeriod = Period.createCustomPeriod(renkoSessionPeriod.getUnit(), renkoSessionPeriod.getNumOfUnits(), JFTimeZone.EET);
        }
        return renkoSessionPeriod;
    }
    
    /**
     * The day is ignored, so every file is loaded from the same basic period.
     */
    @Override
    protected Period getLoadFromPeriod(long dayStart) {
        Period loadFromPeriod = getBasicDataPeriod();
        return loadFromPeriod;
    }

    /**
     * The creator is given the cache bar listener, so every bar it completes goes into that
     * listener's bar map, which flushDataToFiles later reads.
     */
    @Override
    protected IRenkoCreator getOrCreateCreator() throws DataCacheException {
        if (creator == null) {
            creator = new CacheRenkoCreator(getInstrument(), getOfferSide(), getJfPeriod(), getOrCreateCacheBarFeedListener());
        }
        return creator;
    }

    /**
     * flushDataToFiles and run cast the bar listener to RenkoCacheDayLiveFeedListener, so this
     * must stay that type.
     */
    @Override
    protected void initCacheBarFeedListener() {
        RenkoCacheDayLiveFeedListener listener = new RenkoCacheDayLiveFeedListener();
        setBarListener(listener);
    }
    
    /**
     * Both callbacks feed the shared creator. An exception is reported to the progress listener as
     * a failed load and logged, but it is not rethrown, so the loader keeps delivering the
     * remaining data.
     */
    @Override
    protected LiveFeedListener createBasicDataListener(ICandleToTicksConverter candleSplitter) {
        LiveFeedListener basicDataListener = new LiveFeedListener() {

            @Override
            public void newCandle(Instrument instrument, Period period, OfferSide offerSide, long time, double open, double close, double low, double high, double vol) {
                // Candles with zero volume carry no trades and are not passed to the creator.
                if (vol == 0) {
                    return;
                }
                try {
                    getOrCreateCreator().analyse(new CandleData(time, open, close, low, high, vol));
                } catch (DataCacheException e) {
                    if (getProgressListener() != null) {
                        getProgressListener().loadingFinished(false, getFromCacheTime(), getToCacheTime(), 0, e);
                    }
                    LOGGER.error(e.getMessage(), e);
                }
            }

            @Override
            public void newTick(Instrument instrument, long time, double ask, double bid, double askVol, double bidVol) {
                try {
                    getOrCreateCreator().analyse(new TickData(time, ask, bid, askVol, bidVol));
                } catch (DataCacheException e) {
                    if (getProgressListener() != null) {
                        getProgressListener().loadingFinished(false, getFromCacheTime(), getToCacheTime(), 0, e);
                    }
                    LOGGER.error(e.getMessage(), e);
                }
            }
        };
        return basicDataListener;
    }

    @Override
    protected void flushBuffer(long dayStart) throws DataCacheException, IOException, TimeoutException {
    }

    /**
     * All loads that share the same Renko feed descriptor synchronize on one AtomicLong, so two
     * loads for the same feed never build or rewrite its files at once; the counter is decremented
     * in the finally block on every exit from the try, including the stop-job returns.
     */
    @Override
    public void run() {
        AtomicLong key = null;
        AtomicLong referent = (AtomicLong) PACacheManager.getRenkoSynchronizationKey(createNewRenkoFeedDescriptor()).getReferent();
        key = referent;
        synchronized (referent) {
            long[] daysToLoad = DataCacheUtils.calculatePADaysForInterval(getFromCacheTime(), getToCacheTime());
            try {
                long firstTime = Long.MAX_VALUE;
                // When the first available time resolves to Long.MAX_VALUE, nothing can be loaded
                // and the else branch at the end reports failure.
                firstTime = DataCacheUtils.getPACacheFileStartTime(getFirstTime());

                long firstDayToLoad = daysToLoad[0];

                if (firstTime != Long.MAX_VALUE) {
                    // Checking starts one file before the first requested day, because bars in a
                    // missing file depend on the brick state left by earlier files.
                    long oneBeforeToLoadDayTime = DataCacheUtils.getPAPreviousCacheFileStartTime(firstDayToLoad);
                    if (oneBeforeToLoadDayTime >= firstTime) {
                        File checkFile = null;
                        long loadCacheFromDayTime;
                        // walk back over missing cache files to find where loading has to start
                        do {
                            if (getProgressListener() != null && getProgressListener().stopJob()) {
                                return;
                            }
                            checkFile = getChunkFile(oneBeforeToLoadDayTime);
                            // At the earliest possible file the walk must stop; if that file
                            // exists, loading starts with the next one, otherwise with the
                            // earliest file itself.
                            if (oneBeforeToLoadDayTime == firstTime) {
                                if (checkFile.exists()) {
                                    loadCacheFromDayTime = DataCacheUtils.getPANextCacheFileStartTime(oneBeforeToLoadDayTime);
                                } else {
                                    loadCacheFromDayTime = oneBeforeToLoadDayTime;
                                }
                                break;
                            } else {
                                boolean theSameTradingSession = DataCacheUtils.isTheSameTradingSession(firstDayToLoad, oneBeforeToLoadDayTime);
                                // A missing earlier file extends the walk only when history is
                                // built from the beginning or the file is in the same trading
                                // session as the first requested day; otherwise loading starts
                                // just after the file checked.
                                if ((isFromHistBeginning() || theSameTradingSession) && !checkFile.exists()) {
                                    oneBeforeToLoadDayTime = DataCacheUtils.getPAPreviousCacheFileStartTime(oneBeforeToLoadDayTime);
                                    continue;
                                } else if (checkFile.exists()) {
                                    loadCacheFromDayTime = DataCacheUtils.getPANextCacheFileStartTime(oneBeforeToLoadDayTime);
                                    break;
                                } else {
                                    loadCacheFromDayTime = DataCacheUtils.getPANextCacheFileStartTime(oneBeforeToLoadDayTime);
                                    break;
                                }
                            }
                        } while (true);

                        // The day list is rebuilt only when the walk found missing files before
                        // the first requested day, e.g. a request from Wednesday with Monday and
                        // Tuesday missing in one session gives a list starting Monday.
                        if (loadCacheFromDayTime < firstDayToLoad) {
                            daysToLoad = DataCacheUtils.calculatePADaysForInterval(loadCacheFromDayTime, getToCacheTime());
                        }
                    }

                    // Set while passing an existing file, so the next missing file is seeded with
                    // that file's last bar instead of starting from an empty creator.
                    boolean mustUpdateCreatorToLast = false;
                    for (long dayStart : daysToLoad) {
                        if (getProgressListener() != null && getProgressListener().stopJob()) {
                            LOGGER.debug("Price Aggregation cache loading stopped!");
                            return;
                        }
                        File fileToLoad = getChunkFile(dayStart);
                        if (fileToLoad.exists()) {
                            // An existing file is not rebuilt; the creator is reset so stale state
                            // from earlier days cannot leak into the next missing file.
                            getOrCreateCreator().reset();
                            if (isFromHistBeginning() ||
                                DataCacheUtils.isTheSameTradingSession(dayStart, DataCacheUtils.getPANextCacheFileStartTime(dayStart), TimeDataUtils.getDefaultSessionPeriod())) {
                                mustUpdateCreatorToLast = true;
                            }
                        } else {
                            // The first missing file in the list is seeded from its predecessor
                            // unless it starts a trading session and history is not built from the
                            // beginning.
                            if (daysToLoad[0] == dayStart && (isFromHistBeginning() || !(dayStart == DataCacheUtils.getTradingSessionStart(dayStart, TimeDataUtils.getDefaultSessionPeriod())))) {
                                mustUpdateCreatorToLast = true;
                            }
                            // The earliest possible file has no predecessor to read from, so
                            // seeding is turned off.
                            if (dayStart == firstTime) {
                                mustUpdateCreatorToLast = false;
                            }
                            long createBarsFromTime = Long.MIN_VALUE;
                            if (mustUpdateCreatorToLast) {
                                long previousFileStartTime = DataCacheUtils.getPAPreviousCacheFileStartTime(dayStart);
                                // Returns the time from which bars must be rebuilt, or
                                // Long.MIN_VALUE when the previous file gave nothing to seed from.
                                createBarsFromTime = updateCreatorWithThePreviousDaysLastBar(previousFileStartTime);
                            }
                            mustUpdateCreatorToLast = false;
                            
                            Period loadFromPeriod = getLoadFromPeriod(dayStart);
                            
                            // Tick loading ends at the last millisecond of this file; candle
                            // loading ends at the start of the last candle that begins before the
                            // next file, so no candle from the next file is included.
                            long toTime = Long.MIN_VALUE;
                            if (Period.TICK.equals(loadFromPeriod)) {
                                toTime = DataCacheUtils.getPANextCacheFileStartTime(dayStart) - 1;
                            } else {
                                toTime = DataCacheUtils.getPreviousCandleStartFast(loadFromPeriod, DataCacheUtils.getPANextCacheFileStartTime(dayStart));
                            }
                            
                            LoadDataAction loadDataAction = null;
                            LiveFeedListener basicDataListener = createBasicDataListener(null);
                            // Forwards only the stop request to the outer listener, so each
                            // per-file load does not report its own progress or finish events.
                            ILoadingProgressListener progressAdapter = new LoadingProgressAdapter() {
                                @Override
                                public boolean stopJob() {
                                    return getProgressListener() != null && getProgressListener().stopJob();
                                }

                            };
                            // Loading never starts before the first available time, but it moves
                            // back to the seeded rebuild time when that is earlier; e.g. dayStart
                            // 1000 with createBarsFromTime 950 loads from 950.
                            long fromTime = dayStart < getFirstTime() ? getFirstTime() : dayStart;
                            if (fromTime > createBarsFromTime && createBarsFromTime != Long.MIN_VALUE) {
                                fromTime = createBarsFromTime;
                            }
                            if (Period.TICK.equals(loadFromPeriod)) {
                                loadDataAction = new LoadDataAction(getFeedDataProvider(), getInstrument(), fromTime, toTime, basicDataListener, progressAdapter, null, false, CurvesDataLoader.IntraperiodExistsPolicy.DOWNLOAD_CHUNK_IN_BACKGROUND, false);
                            } else {
                                long[] times = getFinalFromToTimeForCandleLoading(loadFromPeriod, fromTime, toTime);
                                long finalFromTime = times[0];
                                long finalToTime = times[1];
                                loadDataAction = new LoadDataAction(getFeedDataProvider(), getInstrument(), loadFromPeriod, getOfferSide(),
                                                finalFromTime, finalToTime, basicDataListener, progressAdapter, null, false, CurvesDataLoader.IntraperiodExistsPolicy.DOWNLOAD_CHUNK_IN_BACKGROUND, false);
                            }
                            loadDataAction.run();
                            // A stop request after loading skips the flush, so a partly loaded
                            // file is never written.
                            if (getProgressListener() != null && getProgressListener().stopJob()) {
                                return;
                            }
                            flushDataToFiles(getBarListener(), dayStart);
                            ((RenkoCacheDayLiveFeedListener) getBarListener()).reset();
                            LOGGER.debug(" Price aggr. file loaded to cache " + DateUtils.format(dayStart) + " " + fileToLoad + " " + Thread.currentThread().getName());
                        }
                    }
                } else {
                    if (getProgressListener() != null) {
                        getProgressListener().loadingFinished(false, getFromCacheTime(), getToCacheTime(), 0, null);
                    }
                    LOGGER.warn("Renko bar loading for cache interrupted! Cannot get current time!");
                    return;
                }
            } catch (Exception e) {
                if (getProgressListener() != null) {
                    getProgressListener().loadingFinished(false, getFromCacheTime(), getToCacheTime(), 0, e);
                }
                LOGGER.error(e.getMessage(), e);
                return;
            } finally {
                key.decrementAndGet();
            }
            LOGGER.debug("Data loading for PACache finished! Base period ["+((isFromHistBeginning())?"infinity], ":"one_week], ")+
                    "JForexPeriod ["+ getJfPeriod().toString()+"], time interval ["+
                    DateUtils.format(getFromCacheTime())+"/"+getFromCacheTime()+"-"+DateUtils.format(getToCacheTime())+"/"+getToCacheTime()+"]");
            if (getProgressListener() != null) {
                getProgressListener().loadingFinished(true, getFromCacheTime(), getToCacheTime(), 0, null);
            }
        }
    }

    /**
     * Bars for each file in the listener's map are merged with the bars already stored for that
     * file. Files are written only after every write connection has been opened; if opening one
     * fails, no file has been deleted yet.
     */
    private void flushDataToFiles(IRenkoLiveFeedListener barListener, long currentDay) throws DataCacheException, TimeoutException, IOException {
        getOrCreateCreator();
        RenkoCacheDayLiveFeedListener listener = ((RenkoCacheDayLiveFeedListener) getBarListener());
        TreeMap<Long, List<RenkoData>> barMap = listener.getBarMap();
        TreeMap<Long, List<RenkoData>> finalBarMap = new TreeMap<Long, List<RenkoData>>();
        for (Map.Entry<Long, List<RenkoData>> entry : barMap.entrySet()) {
            long dayStart = entry.getKey();
            List<RenkoData> originalBars = null;
            File file = getPaCacheManager().getChunkFile(getInstrument(), getJfPeriod(), getOfferSide(), null, dayStart, 5,
                    getPaCacheManager().getFeedDataProvider() instanceof TesterFeedDataProvider);
            try (ICacheReadConnection readConnection = getPaCacheManager().getCacheCore().getCacheReadConnection(file)) {
                originalBars = getPaCacheManager().getAllRenkoBarsInDirectOrder(readConnection, getInstrument(), getJfPeriod(), dayStart, new LoadingProgressAdapter() {});
            }
            List<RenkoData> toRemove = new ArrayList<>();
            // Trailing indication bars and bars not finished from the end are dropped, walking
            // back until the first finished regular bar, so they can be replaced by newly created
            // bars.
            for (int x = originalBars.size() - 1; (x >= 0 && (originalBars.get(x).isIndicationRenko() || !originalBars.get(x).isFinishedFromTheEnd())); x--) {
                toRemove.add(originalBars.get(x));
            }
            originalBars.removeAll(toRemove);
            
            List<RenkoData> createdBars = entry.getValue();
            if (originalBars.isEmpty()) {
                originalBars.addAll(createdBars);
            }else{
                RenkoData lastAlreadySavedBar = originalBars.get(originalBars.size() - 1);
                for (RenkoData createdBar : createdBars) {
                    // Only bars newer than the last kept bar are appended; e.g. with the last kept
                    // bar at time 100 and created bars at 90, 100 and 110, only 110 is added.
                    if(createdBar.getTime() > lastAlreadySavedBar.getTime()) {
                        originalBars.add(createdBar);
                    }
                }
                
            }
            if (!originalBars.isEmpty()) {
                finalBarMap.put(entry.getKey(), originalBars);
            }
        }
        // Always false when history is built from the beginning; otherwise true when the next file
        // belongs to another trading session.
        boolean isLastDayInTheBasePeriod = isFromHistBeginning() ? false : !DataCacheUtils.isTheSameTradingSession(
                currentDay, DataCacheUtils.getPANextCacheFileStartTime(currentDay), TimeDataUtils.getDefaultSessionPeriod());
        // The newest possible file is still forming, so no indication bar is added to it.
        boolean isIntradayFile = getPaCacheManager().getLastPossibleCacheFileTime() == currentDay;
        if (!isIntradayFile) {
            // A day that produced no bars and is not the last in its session gets a single
            // indication bar holding the creator's unfinished brick state, so the next file can
            // continue from it.
            if (!finalBarMap.containsKey(new Long(currentDay)) && !isLastDayInTheBasePeriod) {
                List<RenkoData> indicationBarList = new ArrayList<>();
                finalBarMap.put(new Long(currentDay), indicationBarList);
                double pricePoint = ((RenkoCreator)getOrCreateCreator()).getLeftPricePoint();
                double accumulatedVolume = ((RenkoCreator)getOrCreateCreator()).getAccumulatedVolume();
                long fec = ((RenkoCreator)getOrCreateCreator()).getAccumulatedFEC();
                long createBarsFromTime = ((RenkoCreator)getOrCreateCreator()).getCreateBarsFromTime();
                TickData indicationTick = new TickData();
                // Double.MIN_VALUE and Long.MAX_VALUE mean the creator has no pending price point;
                // a null tick is then passed to createRenkoIndicationBar.
                if (pricePoint == Double.MIN_VALUE || createBarsFromTime == Long.MAX_VALUE) {
                    indicationTick = null;
                } else {
                    indicationTick.setTime(createBarsFromTime);
                    indicationTick.ask = pricePoint;
                    indicationTick.askVol = accumulatedVolume;
                }
                // The direction comes from the last completed brick and defaults to falling when
                // there is none or its direction is unknown.
                boolean rising = false;
                RenkoData lastCompletedRenko = getOrCreateCreator().getLastCompletedData();
                if (lastCompletedRenko != null && lastCompletedRenko.isRising() != null) {
                    rising = lastCompletedRenko.isRising().booleanValue();
                }
                RenkoData indicationBar = DataCacheUtils.createRenkoIndicationBar(indicationTick, currentDay, rising);
                indicationBar.setFormedElementsCount(fec);
                // For a rising brick the wick is the current minimum and the opposite wick the
                // current maximum; for a falling brick these are swapped.
                indicationBar.setWickPrice((rising) ? getOrCreateCreator().getCurrentMinimum() : getOrCreateCreator().getCurrentMaximum());
                indicationBar.setOppositeWickPrice((rising) ? getOrCreateCreator().getCurrentMaximum() : getOrCreateCreator().getCurrentMinimum());
                indicationBarList.add(indicationBar);
            } else if (!finalBarMap.containsKey(new Long(currentDay)) && isLastDayInTheBasePeriod) {
                finalBarMap.put(new Long(currentDay), new ArrayList<RenkoData>());
                long previousDay = DataCacheUtils.getPAPreviousCacheFileStartTime(currentDay);
                getPaCacheManager().removeRenkoIndicationBarsToLeft(getInstrument(), getJfPeriod(), getOfferSide(), previousDay, 5,
                        isFromHistBeginning(), new LoadingProgressAdapter() {});
            } else if (finalBarMap.containsKey(new Long(currentDay))) {
                // This uses the highest-keyed file in the map, and the indication bar is added
                // only when its last bar does not end exactly at the file's last millisecond.
                RenkoData lastBar = finalBarMap.lastEntry().getValue().get(finalBarMap.lastEntry().getValue().size()-1);
                long lastBarEndTime = lastBar.getEndTime();
                long expectedLastBarEndTime = DataCacheUtils.getPANextCacheFileStartTime(currentDay) - 1;
                if (lastBarEndTime != expectedLastBarEndTime) {
                    double pricePoint = ((RenkoCreator)getOrCreateCreator()).getLeftPricePoint();
                    double accumulatedVolume = ((RenkoCreator)getOrCreateCreator()).getAccumulatedVolume();
                    long fec = ((RenkoCreator)getOrCreateCreator()).getAccumulatedFEC();
                    long createBarsFromTime = ((RenkoCreator)getOrCreateCreator()).getCreateBarsFromTime();
                    TickData indicationTick = new TickData();
                    if (pricePoint == Double.MIN_VALUE || createBarsFromTime == Long.MAX_VALUE) {
                        indicationTick = null;
                    } else {
                        indicationTick.setTime(createBarsFromTime);
                        indicationTick.ask = pricePoint;
                        indicationTick.askVol = accumulatedVolume;
                    }
                    boolean rising = false;
                    RenkoData lastCompletedRenko = getOrCreateCreator().getLastCompletedData();
                    if (lastCompletedRenko != null && lastCompletedRenko.isRising() != null) {
                        rising = lastCompletedRenko.isRising().booleanValue();
                    }
                    RenkoData indicationBar = DataCacheUtils.createRenkoIndicationBar(indicationTick, currentDay, rising);
                    indicationBar.setFormedElementsCount(fec);
                    finalBarMap.lastEntry().getValue().add(indicationBar);
                }
            }
        }
        // An empty list for the current day ensures its file is still recreated, even when no bars
        // belong to it.
        if (!finalBarMap.containsKey(new Long(currentDay))) {
            finalBarMap.put(currentDay, new ArrayList<RenkoData>());
        }
        Map<Long, ICacheWriteConnection> writeConnections = new HashMap<>();
        try {
            for (Map.Entry<Long, List<RenkoData>> entry : finalBarMap.entrySet()) {
                File file = getChunkFile(entry.getKey());
                ICacheWriteConnection writeCon = getPaCacheManager().getCacheCore().getCacheWriteConnection(file);
                writeConnections.put(entry.getKey(), writeCon);
            }
            for (Map.Entry<Long, List<RenkoData>> entry : finalBarMap.entrySet()) {
                File file = getChunkFile(entry.getKey());
                ICacheWriteConnection writeCon = writeConnections.get(entry.getKey());
                // An existing file is deleted and fully rewritten with the merged list, not
                // appended to.
                if (writeCon.isFileExists()) {
                    writeCon.deleteFile();
                }
                getPaCacheManager().writeBarsToChunkFile(getInstrument(), getJfPeriod(), getOfferSide(), file, entry.getValue().toArray(new RenkoData[entry.getValue().size()]), 5, writeCon);
            }
        } finally {
            // Every connection opened in the first loop is closed, even if a delete or write
            // throws.
            for (Map.Entry<Long, ICacheWriteConnection> entry : writeConnections.entrySet()) {
                entry.getValue().close();
            }
        }
    }

    /**
     * Seeds the creator with the state at the end of an earlier cache file and returns the time
     * from which new bars must be built. Elements are checked in list order, and the first usable
     * one decides; Long.MIN_VALUE means nothing usable was found.
     */
    private long updateCreatorWithThePreviousDaysLastBar(long previousCacheFileTime) throws DataCacheException, IOException, TimeoutException {
        List<RenkoData> barsInFile = new ArrayList<>();
        File previousFile = getPaCacheManager().getChunkFile(getInstrument(), getJfPeriod(), getOfferSide(), null, previousCacheFileTime, 5,
                getPaCacheManager().getFeedDataProvider() instanceof TesterFeedDataProvider);
        try (ICacheReadConnection readConnection = getPaCacheManager().getCacheCore().getCacheReadConnection(previousFile)) {
            barsInFile = getPaCacheManager().getLastTwoRenkoBarsFromFileInReverseOrder(readConnection, getInstrument(), getJfPeriod(), getOfferSide(), previousCacheFileTime, 5, new LoadingProgressAdapter() {});
        }
        for (RenkoData dd : barsInFile) {
            if (dd.isIndicationRenko()) {
                // An indication bar with a non-positive open holds no price point and is skipped.
                if (dd.getOpen() > 0) {
                    // The stored indication point becomes a one-price bar ending 1 ms before it;
                    // e.g. an indication at 1000 gives a bar from 998 to 999, and 1000 is
                    // returned.
                    RenkoData setupRenko = new RenkoData(dd.getTime() - 2, dd.getTime() - 1, dd.getOpen(), dd.getOpen(), dd.getOpen(), dd.getOpen(), dd.getVolume(), 1);
                    setupRenko.setRising(dd.isRising());
                    getOrCreateCreator().setupIndicationPoint(setupRenko);
                    return setupRenko.getEndTime() + 1;
                }
            } else if (dd.isFinishedFromTheEnd()) {
                getOrCreateCreator().setupLastData(dd);
                return dd.getEndTime() + 1;
            } else {
                // For an unfinished regular bar the element after it is used as the completed bar;
                // when none follows, the unfinished bar itself is used.
                int idx = barsInFile.indexOf(dd);
                if (barsInFile.size()>idx+1) {
                    RenkoData completedBar= barsInFile.get(idx+1);
                    getOrCreateCreator().setupLastData(completedBar);
                    return completedBar.getEndTime() + 1; 
                } else {
                    getOrCreateCreator().setupLastData(dd);
                    return dd.getEndTime() + 1; 
                }
            }
        }
        return Long.MIN_VALUE;
    }
    
    /**
     * The key for the synchronization in run() is built from these feed parameters, so loads that
     * differ in any of them do not block each other.
     */
    private RenkoFeedDescriptor createNewRenkoFeedDescriptor() {
        return new RenkoFeedDescriptor(getInstrument(),
                getJfPeriod().getPriceRange(),
                getOfferSide(), 
                getJfPeriod().getRenkoSession(),
                getJfPeriod().getRenkoCreationPoint(),
                getJfPeriod().getPeriod());
    }

}
