/*
 * Finds the bar lying a given number of bars before or after a seed bar by walking
 * price-aggregation cache chunk files one at a time, leftward or rightward from the file holding
 * the seed bar's end time. A missing file is first built by the load-to-cache action a subclass
 * creates, then each file is read into the listener wrapper a subclass creates, which counts bars
 * and holds a result once the target is reached. A found result goes to the caller's listener and
 * loading finishes as successful. If the walk passes the first or last possible file time, the
 * last received bar is delivered instead and loading finishes as unsuccessful. Progress is kept as
 * BigDecimal shares of the parent listener's total percent.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single-use Runnable; subclasses bind the generic bar, listener, creator, load action and
 * wrapper types through the two factory methods.
 */
public abstract class PAAbstractNthBarFromSeedBarAction<
    D extends IPriceAggregationBar,
    L extends IPriceAggregationLiveFeedListener<D>,
    K extends IPriceAggregationCreator<D, TickData, L, FD>,
    AC extends PAAbstractLoadToCacheAction<D, L, K, FD>,
    WR extends PANthBarLiveFeedListenerWrapper<D>,
    FD extends ITailoredFeedDescriptor<D>> implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PAAbstractNthBarFromSeedBarAction.class);

    private IPACacheManager cacheManager;
    private IPercentLoadingProgressListener loadingProgressListener;
    private L listener;
    private int version;
    private D timedBar;
    private FD feedDescriptor;
    private int numOfBarsBefore;
    private int numOfBarsAfter;
    private boolean fireUncompletedLastBasePeriodBars;
    private boolean lookLeft;
    /**
     * Ten significant digits with half-up rounding, used for every progress percentage computed in
     * this class.
     */
    protected final MathContext mathContext;
    private LoadingStatistics statistics;

    public PAAbstractNthBarFromSeedBarAction(IPACacheManager cacheManager, int version, int numOfBarsBefore, D timedBar, int numOfBarsAfter,
            FD feedDescriptor, boolean fireUncompletedLastBasePeriodBars, boolean lookLeft, IPercentLoadingProgressListener loadingProgressListener,
            L listener) {

        this.cacheManager = cacheManager;
        this.feedDescriptor = feedDescriptor;
        this.version = version;
        this.numOfBarsBefore = numOfBarsBefore;
        this.timedBar = timedBar;
        this.numOfBarsAfter = numOfBarsAfter;
        this.fireUncompletedLastBasePeriodBars = fireUncompletedLastBasePeriodBars;
        this.lookLeft = lookLeft;
        this.loadingProgressListener = loadingProgressListener;
        this.listener = listener;

        this.mathContext = new MathContext(10, RoundingMode.HALF_UP);
        // Runs after all fields are set, because it reads numOfBarsBefore.
        initBeforeToNumOfBars();
    }

    private void initBeforeToNumOfBars() {
        // When any bars before are requested, the after count grows by one: before 3 and after 5
        // give after 6, while before 0 and after 5 keep 5; this adjusted value goes to the wrapper
        // and is the divisor for rightward bar progress.
        this.numOfBarsAfter = this.numOfBarsBefore > 0 ? this.numOfBarsAfter + 1 : this.numOfBarsAfter;
    }

    public void setStatistics(LoadingStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Called once for each missing chunk file with a session-based or first-possible start and
     * that file's start time as end; run sets statistics on the returned action and runs it
     * synchronously before reading the file.
     */
    protected abstract AC createLoadToCacheAction(long fromTime, long toTime, IPercentLoadingProgressListener progressListener)
            throws DataCacheException;

    /**
     * Called once per run; the returned wrapper's listener keeps its counter, result and last
     * received bar across every file read, so the search continues from file to file.
     */
    protected abstract WR createListenerWrapper(int numOfBarsBefore, D timedBar, int numOfBarsAfter, boolean lookLeft,
            ILoadingProgressListener loadingProgressListener);

    /**
     * The period is taken from the interpolation descriptor using the feed's price range and
     * reversal amount; run uses it to find the earliest possible cache file time.
     */
    protected Period getBasicDataPeriod() {
        return getInterpolationDescriptor().getInterpolateFromPeriod(getFeedDescriptor().getPriceRange(), getFeedDescriptor().getReversalAmount());
    };

    /**
     * Hook run after a file is ensured and before it is read; it does nothing here, and any
     * exception it throws ends run through the catch block.
     */
    protected void completeFile(long fileTime) throws DataCacheException, IOException, TimeoutException {
    };

    @Override
    public void run() {
        if (LOGGER.isDebugEnabled()) {
            if (lookLeft) {
                LOGGER.debug("Load Nth bar [{}] <- {} {}", new Object[] {numOfBarsBefore, DateUtils.format(timedBar.getTime()), feedDescriptor});
            } else {
                LOGGER.debug("Load Nth bar {} -> [{}] {}", new Object[] {DateUtils.format(timedBar.getTime()), numOfBarsAfter, feedDescriptor});
            }
        }

        // Declared outside the try block so the catch can report the file time reached when a
        // failure happened.
        long lookFileTime = DataCacheUtils.getPACacheFileStartTime(timedBar.getEndTime());

        if (statistics != null) {
            statistics.startStage(LoadingStatistics.Stage.LOADING_DATA);
        }
        try {
            WR listenerWrapper = createListenerWrapper(numOfBarsBefore, timedBar, numOfBarsAfter, lookLeft, loadingProgressListener);

            long firstPossibleTime = cacheManager.getFirstPossibleCacheFileTime(getInstrument(), getBasicDataPeriod());
            long lastPossibleTime = cacheManager.getLastPossibleCacheFileTime();
            // Stays fixed at the seed file so the time-based progress ratio measures distance
            // walked from it.
            long startFileTime = lookFileTime;

            File checkFile = cacheManager.getChunkFile(getFeedDescriptor(), lookFileTime, version);

            // Passes only cancellation through to the parent listener, so a sub-load stops when
            // the parent job stops while its progress goes through the percent listener.
            ILoadingProgressListener loadingProgressAdapter = new LoadingProgressAdapter() {

                @Override
                public boolean stopJob() {
                    if (getLoadingProgressListener() != null && getLoadingProgressListener().stopJob()) {
                        return true;
                    }
                    return false;
                }
            };

            // How much of the total this action has already reported; later updates send only the
            // difference so the parent is not counted twice.
            BigDecimal percentAlreadyLoaded = new BigDecimal(0, mathContext);

            boolean first = true;
            // Both bounds are inclusive: leftward walks stop after the first possible file time,
            // rightward walks after the last possible file time.
            while (lookLeft ? lookFileTime >= firstPossibleTime : lookFileTime <= lastPossibleTime) {

                if (!checkFile.exists()) {

                    // An infinite base period is rebuilt from the first possible time. Any other
                    // period is built only from the trading session start, in both cases up to
                    // this file. Either start is clamped to the first possible time.
                    long loadFrom = (isInfinitBasePeriod() ? firstPossibleTime : DataCacheUtils.getTradingSessionStart(lookFileTime,
                            TimeDataUtils.getDefaultSessionPeriod()));
                    if (loadFrom < firstPossibleTime) {
                        loadFrom = firstPossibleTime;
                    }
                    long loadTo = lookFileTime;

                    // Only the first file of an infinite base period gets a weighted share; every
                    // other sub-load gets zero, so its progress adds nothing to the total.
                    BigDecimal totalPercentForSubAction = getTotalPercentForLoadToCacheAction(lookLeft, isInfinitBasePeriod(),
                            loadingProgressListener.getTotalPercent(), first);
                    IPercentLoadingProgressListener subPercentListener = new PercentLoadingProgressListenerImpl(loadingProgressAdapter,
                            totalPercentForSubAction, loadingProgressListener);

                    AC loadAction = createLoadToCacheAction(loadFrom, loadTo, subPercentListener);
                    loadAction.setStatistics(statistics);
                    loadAction.run();

                    // Re-synced from the parent after the sub-load, since the sub-listener reports
                    // into the same parent.
                    percentAlreadyLoaded = loadingProgressListener.getPercentLoaded();
                }
                // Cleared after the seed file whether it was built or already existed, so a later
                // missing file never gets the weighted share.
                first = false;
                // A cancelled job returns here before completeFile and before reading, without
                // calling loadingFinished.
                if (getLoadingProgressListener() != null && getLoadingProgressListener().stopJob()) {
                    return;
                }

                completeFile(lookFileTime);

                // Leftward reads go from the file's end backwards so bars arrive nearest-first;
                // rightward reads start at offset 0. Both stop the statistics stage in a finally
                // block even when reading throws.
                if (lookLeft) {

                    if (statistics != null) {
                        statistics.startStage(LoadingStatistics.Stage.READING_FROM_FILE);
                    }
                    try {
                        try (ICacheReadConnection readConnection = cacheManager.getCacheCore().getCacheReadConnection(checkFile)) {
                            cacheManager.readBarsFromEndFromChunkFile(checkFile, getFeedDescriptor(), lookFileTime, fireUncompletedLastBasePeriodBars,
                                    false, listenerWrapper.getListener(), listenerWrapper.getLoadingProgressAdapter(), version, readConnection);
                        }
                    } finally {
                        if (statistics != null) {
                            statistics.stopStage(LoadingStatistics.Stage.READING_FROM_FILE);
                        }
                    }
                } else {

                    if (statistics != null) {
                        statistics.startStage(LoadingStatistics.Stage.READING_FROM_FILE);
                    }
                    try {
                        try (ICacheReadConnection readConnection = cacheManager.getCacheCore().getCacheReadConnection(checkFile)) {
                            cacheManager.readBarsFromChunkFile(checkFile, getFeedDescriptor(), lookFileTime, fireUncompletedLastBasePeriodBars, false,
                                    listenerWrapper.getListener(), listenerWrapper.getLoadingProgressAdapter(), 0, version, readConnection);
                        }
                    } finally {
                        if (statistics != null) {
                            statistics.stopStage(LoadingStatistics.Stage.READING_FROM_FILE);
                        }
                    }
                }

                // Cancellation during a read reports an unsuccessful finish bounded by the current
                // file time.
                if (getLoadingProgressListener() != null && getLoadingProgressListener().stopJob()) {
                    loadingProgressListener.loadingFinished(false, lookFileTime, lookFileTime, 0, null);
                    return;
                }

                // A non-null result means the wrapper reached the target bar; progress is topped
                // up to the full total before loadingFinished reports success at that bar's time.
                if (listenerWrapper.getListener().getResult() != null) {
                    D nthBar = listenerWrapper.getListener().getResult();
                    listener.newPriceData(nthBar);

                    // Correcting progress to follow requested cached files, maybe this leads to inconsistency, because we did not read from all cache
                    // files we are counting in progress
                    if (loadingProgressListener != null) {
                        loadingProgressListener.updatePercentLoaded(loadingProgressListener.getTotalPercent().subtract(percentAlreadyLoaded, mathContext));
                        loadingProgressListener.loadingFinished(true, nthBar.getTime(), nthBar.getTime(), 0, null);
                    }
                    return;
                } else if (loadingProgressListener != null) {
                    // Progress is the larger of the bar fraction and the time fraction, times the
                    // total, minus what was reported: with 10 bars before requested, a counter of
                    // 4 gives 0.4; the time fraction is the distance walked plus one over the full
                    // distance to the bound plus one, so it stays tiny on the seed file; with a
                    // total of 100 and nothing reported yet, 40 is sent.
                    int barsLoaded = listenerWrapper.getListener().getCounter();

                    BigDecimal barsPercent = new BigDecimal(barsLoaded, mathContext).divide(new BigDecimal(lookLeft ? numOfBarsBefore : numOfBarsAfter,
                            mathContext), mathContext);
                    BigDecimal timePercent = (new BigDecimal(lookFileTime, mathContext)).subtract(new BigDecimal(startFileTime, mathContext),
                            mathContext).abs(mathContext).add(BigDecimal.ONE).divide((new BigDecimal((lookLeft ? firstPossibleTime : lastPossibleTime),
                            mathContext)).subtract(new BigDecimal(startFileTime, mathContext), mathContext).abs(mathContext).add(BigDecimal.ONE),
                            mathContext);

                    BigDecimal updateProgressWith = (barsPercent.compareTo(timePercent) > 0 ? barsPercent : timePercent).multiply(
                            loadingProgressListener.getTotalPercent(), mathContext).subtract(percentAlreadyLoaded, mathContext);
                    percentAlreadyLoaded = percentAlreadyLoaded.add(updateProgressWith, mathContext);
                    loadingProgressListener.updatePercentLoaded(updateProgressWith);
                }

                // Steps one PA cache file in the walk direction and resolves that file for the
                // next check.
                if (lookLeft) {
                    lookFileTime = DataCacheUtils.getPAPreviousCacheFileStartTime(lookFileTime);
                } else {
                    lookFileTime = DataCacheUtils.getPANextCacheFileStartTime(lookFileTime);
                }
                checkFile = cacheManager.getChunkFile(getFeedDescriptor(), lookFileTime, version);
            }

            // The bound was passed without a result, so the last bar seen, if any, is delivered as
            // the closest available one.
            D semiNthBar = listenerWrapper.getListener().getLastReceivedBar();
            if (semiNthBar != null) {
                listener.newPriceData(semiNthBar);
            }
            if (loadingProgressListener != null) {
                BigDecimal updatePercentWith = loadingProgressListener.getTotalPercent().subtract(percentAlreadyLoaded, mathContext);
                // The remainder is sent only when positive, so progress is never reduced here.
                if (updatePercentWith.compareTo(new BigDecimal(0, mathContext)) > 0) {
                    loadingProgressListener.updatePercentLoaded(updatePercentWith);
                }
                // Reported as unsuccessful at the seed bar's time even when a partial bar was
                // delivered.
                loadingProgressListener.loadingFinished(false, timedBar.getTime(), timedBar.getTime(), 0, null);
            }

        } catch (DataCacheException | TimeoutException | IOException e) {
            if (loadingProgressListener != null) {
                loadingProgressListener.loadingFinished(false, lookFileTime, lookFileTime, 0, e);
            }
            LOGGER.error(e.getMessage(), e);
        } finally {
            if (statistics != null) {
                statistics.stopStage(LoadingStatistics.Stage.LOADING_DATA);
            }
        }
    }

    /**
     * For an infinite base period the first leftward load gets 90% of the parent total and the
     * first rightward load 40%; every other combination gets zero.
     */
    private BigDecimal getTotalPercentForLoadToCacheAction(boolean lookLeft, boolean infinitBasePeriod, BigDecimal totalPercentFromSuperListener,
            boolean isFirstLoad) {
        if (lookLeft && infinitBasePeriod && isFirstLoad) {
            // For INF period we will be loading at least one to left and one to right, both very long runs, so we need to provide them most weight in percentage
            return totalPercentFromSuperListener.multiply(new BigDecimal(0.9, mathContext), mathContext);
        } else if (!lookLeft && infinitBasePeriod && isFirstLoad) {
            return totalPercentFromSuperListener.multiply(new BigDecimal(0.4, mathContext), mathContext);
        } else {
            return new BigDecimal(0, mathContext);
        }
    }

    public IPACacheManager getCacheManager() {
        return cacheManager;
    }

    public ILoadingProgressListener getLoadingProgressListener() {
        return loadingProgressListener;
    }

    public Instrument getInstrument() {
        return getFeedDescriptor().getInstrument();
    }

    public OfferSide getSide() {
        return getFeedDescriptor().getOfferSide();
    }

    public FD getFeedDescriptor() {
        return feedDescriptor;
    }

    public DataInterpolationDescriptor getInterpolationDescriptor() {
        return getFeedDescriptor().getDataInterpolationDescriptor();
    }

    public boolean isInfinitBasePeriod() {
        return Period.isInfinity(getFeedDescriptor().getPeriod());
    }

    public int getVersion() {
        return version;
    }
}
