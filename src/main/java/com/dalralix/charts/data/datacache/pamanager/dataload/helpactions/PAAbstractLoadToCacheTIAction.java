package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.LoadDataAction;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customticks.candletoticks.ICandleToTicksConverter;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.AbstractCacheDayListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.priceaggregation.ISessionCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the bars of a time session (Kagi, Renko, line break, point and figure) day by day from
 * ticks or from the session candles, and merges each day's bars into the cache files
 * ({@link #flushDataToFiles}). Days whose file exists are not built again; a missing day goes on
 * from the last bar of the day before. Loads of the same feed run one at a time.
 *
 * @param <SC> the creator seen as a session creator, which also takes candles
 */
public abstract class PAAbstractLoadToCacheTIAction<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>,
        K extends ISessionCreator<D, TickData, L, FD>, SC extends ISessionCreator<D, TickData, L, FD>, FD extends ITailoredFeedDescriptor<D>>
        extends PAAbstractLoadToCacheAction<D, L, K, FD> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PAAbstractLoadToCacheTIAction.class);

    public PAAbstractLoadToCacheTIAction(IFeedDataProvider feedDataProvider, IPACacheManager paCacheManager, FD feedDescriptor,
            IPercentLoadingProgressListener progressListener, long fromCacheTime, long toCacheTime) throws DataCacheException {
        super(feedDataProvider, paCacheManager, feedDescriptor, progressListener, fromCacheTime, toCacheTime);
    }

    /**
     * Merges the bars the creator passed to the bar listener with the files of their days and
     * writes them; the day just loaded gets a file even when it has no bars.
     */
    protected abstract void flushDataToFiles(L barListener, long currentDay) throws DataCacheException, TimeoutException, IOException;

    /**
     * Sets the creator up from the last bars of the file and returns the time the data has to be
     * loaded from to go on after them; Long.MIN_VALUE when the file has none.
     */
    protected abstract long updateCreatorWithThePreviousDaysLastBar(long previousCacheFileTime)
            throws DataCacheException, IOException, TimeoutException;

    /**
     * A descriptor equal to this action's, to lock the loads of the feed on.
     */
    protected abstract FD createNewFeedDescriptor();

    @Override
    protected File getChunkFile(long cacheFileTime) throws DataCacheException {
        return getPaCacheManager().getChunkFile(getFeedDescriptor(), cacheFileTime, 5);
    }

    /**
     * The bars are built from the session: ticks, or the session candles.
     */
    @Override
    protected Period getBasicDataPeriod() {
        return getFeedDescriptor().getTimeSession();
    }

    @Override
    protected Period getLoadFromPeriod(long dayStart) {
        return getBasicDataPeriod();
    }

    /**
     * The bars go to the cache day listener and are written by {@link #flushDataToFiles}.
     */
    @Override
    protected void flushBuffer(long time) {
    }

    /**
     * Ticks go to the creator as they are, session candles as candles.
     */
    @Override
    protected LiveFeedListener createBasicDataListener(ICandleToTicksConverter candleSplitter) {
        return new LiveFeedListener() {
            @Override
            public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low,
                    double high, double vol) {
                // Candles with zero volume are not passed to the creator.
                if (vol == 0) {
                    return;
                }
                try {
                    K creator = getOrCreateCreator();
                    creator.analyse(new CandleData(time, open, close, low, high, vol));
                    creator.fireNewlyCreatedBars();
                } catch (DataCacheException e) {
                    // The listener methods cannot throw DataCacheException, so the error is stored
                    // and checked after the load returns.
                    creatorError = e;
                    LOGGER.error(e.getMessage(), e);
                }
            }

            @Override
            public void newTick(Instrument instrument, TickData tick) {
                try {
                    K creator = getOrCreateCreator();
                    creator.analyse(tick);
                    creator.fireNewlyCreatedBars();
                } catch (DataCacheException e) {
                    creatorError = e;
                    LOGGER.error(e.getMessage(), e);
                }
            }
        };
    }

    @Override
    public void run() {
        // Locks on the key for an equal descriptor, so loads of the same feed run one at a time;
        // the decrement in finally runs even when loadDays throws.
        AtomicLong key = PACacheManager.synchronizationKey(createNewFeedDescriptor()).getReferent();
        try {
            synchronized (key) {
                loadDays();
            }
        } finally {
            key.decrementAndGet();
        }
    }

    private void loadDays() {
        // Clears an error left by an earlier run, which would otherwise stop this load at once.
        creatorError = null;
        long[] daysToLoad = DataCacheUtils.calculatePAFileTimesForInterval(getFromCacheTime(), getToCacheTime());
        try {
            long firstTime = DataCacheUtils.getPACacheFileStartTime(getFirstTime());
            if (firstTime == Long.MAX_VALUE || daysToLoad.length == 0) {
                progressListener.loadingFinished(false, getFromCacheTime(), getToCacheTime(), 0, null);
                LOGGER.warn("Price aggregation cache loading stopped, there is no data for {}", getFeedDescriptor());
                return;
            }
            // Walk back over missing days of the same trading session (or of the whole history) to
            // the last day stored, and build from the day after it.
            long firstDayToLoad = daysToLoad[0];
            long dayBefore = DataCacheUtils.getPAPreviousCacheFileStartTime(firstDayToLoad);
            if (dayBefore >= firstTime) {
                long loadFrom;
                while (true) {
                    if (progressListener.stopJob()) {
                        progressListener.loadingFinished(false, getFromCacheTime(), getToCacheTime(), 0, null);
                        return;
                    }
                    boolean exists = getChunkFile(dayBefore).exists();
                    // The first day with data has nothing before it: start after it when its file
                    // exists, or from it when it doesn't.
                    if (dayBefore == firstTime) {
                        loadFrom = exists ? DataCacheUtils.getPANextCacheFileStartTime(dayBefore) : dayBefore;
                        break;
                    }
                    // Keep walking back only over missing days that the first requested day must
                    // continue from: those in its trading session, or any day when loading from
                    // the beginning of history.
                    if (!exists && (isFromHistBeginning() || DataCacheUtils.isTheSameTradingSession(firstDayToLoad, dayBefore))) {
                        dayBefore = DataCacheUtils.getPAPreviousCacheFileStartTime(dayBefore);
                        continue;
                    }
                    loadFrom = DataCacheUtils.getPANextCacheFileStartTime(dayBefore);
                    break;
                }
                // The range is only widened to start earlier, never narrowed.
                if (loadFrom < firstDayToLoad) {
                    daysToLoad = DataCacheUtils.calculatePAFileTimesForInterval(loadFrom, getToCacheTime());
                }
            }

            // The equal share of the total percent for each day, kept to 10 decimals; 100 over 3
            // days gives 33.3333333333. The day count is never zero here, because of the check
            // above.
            BigDecimal step = progressListener.getTotalPercent().divide(new BigDecimal(daysToLoad.length, mathContext), 10, RoundingMode.HALF_UP);
            // Read once, so every day in this run is cut at the same moment.
            long currentTime = getFeedDataProvider().getCurrentTime();
            boolean mustUpdateCreatorToLast = false;
            for (long dayStart : daysToLoad) {
                if (progressListener.stopJob()) {
                    progressListener.loadingFinished(false, getFromCacheTime(), getToCacheTime(), 0, null);
                    return;
                }
                progressListener.updatePercentLoaded(step);
                if (getChunkFile(dayStart).exists()) {
                    // stored already; the next missing day goes on from its last bar
                    getOrCreateCreator().reset();
                    if (isFromHistBeginning() || DataCacheUtils.isTheSameTradingSession(dayStart,
                            DataCacheUtils.getPANextCacheFileStartTime(dayStart), TimeDataUtils.getDefaultSessionPeriod())) {
                        mustUpdateCreatorToLast = true;
                    }
                    continue;
                }
                // The first day to build starts mid-session, or the load runs from the beginning
                // of history, so its bars go on from the day before.
                if (daysToLoad[0] == dayStart && (isFromHistBeginning()
                        || dayStart != DataCacheUtils.getTradingSessionStart(dayStart, TimeDataUtils.getDefaultSessionPeriod()))) {
                    mustUpdateCreatorToLast = true;
                }
                // The first day of data has no earlier day to go on from.
                if (dayStart == firstTime) {
                    mustUpdateCreatorToLast = false;
                }
                long createBarsFromTime = Long.MIN_VALUE;
                if (mustUpdateCreatorToLast) {
                    createBarsFromTime = updateCreatorWithThePreviousDaysLastBar(DataCacheUtils.getPAPreviousCacheFileStartTime(dayStart));
                }
                // The flag holds for one day only.
                mustUpdateCreatorToLast = false;

                Period loadFromPeriod = getLoadFromPeriod(dayStart);
                long nextDayStart = DataCacheUtils.getPANextCacheFileStartTime(dayStart);
                // Never load before the first data time.
                long fromTime = dayStart < getFirstTime() ? getFirstTime() : dayStart;
                // Load from the earlier time the creator needs, so the bars after the previous
                // day's last bar are built again.
                if (createBarsFromTime != Long.MIN_VALUE && fromTime > createBarsFromTime) {
                    fromTime = createBarsFromTime;
                }
                ILoadingProgressListener progressAdapter = new LoadingProgressAdapter() {
                    @Override
                    public boolean stopJob() {
                        // Also stops the inner load when the creator has failed, so no more data
                        // is fed to it.
                        return progressListener.stopJob() || creatorError != null;
                    }
                };
                LoadDataAction loadDataAction;
                if (Period.TICK.equals(loadFromPeriod)) {
                    // The end time is inclusive: the last millisecond of the day, or the current
                    // time if that is earlier.
                    long toTime = Math.min(nextDayStart - 1, currentTime);
                    loadDataAction = new LoadDataAction(getFeedDataProvider(), getInstrument(), fromTime, toTime, createBasicDataListener(null),
                            progressAdapter, null, false, getFeedDataProvider().getIntraperiodExistsPolicy(), false);
                } else {
                    // whole session candles only: none that runs past the day or past the current time
                    long toTime = DataCacheUtils.getPreviousCandleStartFast(loadFromPeriod, Math.min(nextDayStart, currentTime));
                    long[] times = getFinalFromToTimeForCandleLoading(loadFromPeriod, fromTime, toTime);
                    loadDataAction = new LoadDataAction(getFeedDataProvider(), getInstrument(), loadFromPeriod, getOfferSide(), times[0], times[1],
                            createBasicDataListener(null), progressAdapter, null, false, getFeedDataProvider().getIntraperiodExistsPolicy(), false);
                }
                loadDataAction.run();
                // Creator errors are caught inside the listener and thrown here, so the catch
                // below ends the load as failed.
                if (creatorError != null) {
                    throw creatorError;
                }
                // A stop during the load leaves a partial day, which is not written.
                if (progressListener.stopJob()) {
                    progressListener.loadingFinished(false, getFromCacheTime(), getToCacheTime(), 0, null);
                    return;
                }
                // Writes the day, then empties the listener so the next day's bars start empty.
                flushDataToFiles(getOrCreateCacheBarFeedListener(), dayStart);
                ((AbstractCacheDayListener<D>) getBarListener()).reset();
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Price aggr. file loaded to cache " + DateUtils.format(dayStart) + " " + getChunkFile(dayStart));
                }
            }
        } catch (Exception e) {
            // Any failure ends the whole run; days written before it stay written.
            progressListener.loadingFinished(false, getFromCacheTime(), getToCacheTime(), 0, e);
            LOGGER.error(e.getMessage(), e);
            return;
        }
        progressListener.loadingFinished(true, getFromCacheTime(), getToCacheTime(), 0, null);
    }
}
