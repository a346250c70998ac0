/*
 * Finds the one price-aggregation bar closest to a requested time and hands it to the caller's
 * listener. It first loads the exact time through a subclass-supplied interval action. If that
 * yields nothing, it walks cache chunk files backward from the file holding the time, loading any
 * chunk that is missing, and reads each one until a bar is collected. If still nothing is found
 * and right lookup is enabled, it walks forward the same way. Steps 1 to 3 share one result list
 * and one stop adapter, and progress is reported in percent shares weighted per stage.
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
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PAAbstractLoadNumOfBarsBeforeAfterTimeAction;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PAAbstractLoadByTimeIntervalAction;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the concrete listeners, the interval action, the load-to-cache action and the
 * basic data period; run drives them in a fixed order and owns all progress reporting.
 */
public abstract class PAAbstractLoadClosestAction<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>, K extends IPriceAggregationCreator<D, TickData, L, FD>, ATC extends PAAbstractLoadToCacheAction<D, L, K, FD>, AC extends PAAbstractLoadByTimeIntervalAction<D, L, K, ATC, FD>, FD extends ITailoredFeedDescriptor<D>> implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PAAbstractLoadClosestAction.class);

    private IPACacheManager cacheManager;
    private FD feedDescriptor;
    /**
     * The requested time; each progress call reports it as both the start and the end of the
     * range.
     */
    private long time;
    private boolean loadUncompletedLastBasePeriodBars;
    /**
     * Limits only the leftward search, and only for finite base periods.
     */
    private boolean theSameTradingSessionOnly;
    private int version;
    private L listener;
    private IPercentLoadingProgressListener loadingProgressListener;
    private boolean lookRightIfNecessary;

    /**
     * Ten significant digits with HALF_UP, used for every progress calculation so that
     * subtractions of reported percents stay consistent.
     */
    protected final MathContext mathContext;
    
    /**
     * Optional; when null, no stage timing is recorded here or in the inner actions.
     */
    private LoadingStatistics statistics;


    /**
     * @param lookRightIfNecessary if <code>true</code> then look to the right when no bar was found to the left
     */
    public PAAbstractLoadClosestAction(IPACacheManager cacheManager, FD feedDescriptor, long time,
            boolean loadUncompletedLastBasePeriodBars, boolean theSameTradingSessionOnly, int version, 
            L listener, IPercentLoadingProgressListener loadingProgressListener, 
            boolean lookRightIfNecessary) throws DataCacheException {
        this.cacheManager = cacheManager;
        this.feedDescriptor = feedDescriptor;
        this.time = time;
        this.loadUncompletedLastBasePeriodBars = loadUncompletedLastBasePeriodBars;
        this.theSameTradingSessionOnly = theSameTradingSessionOnly;
        this.version = version;
        this.listener = listener;
        this.loadingProgressListener = loadingProgressListener;
        this.lookRightIfNecessary = lookRightIfNecessary;
        this.mathContext = new MathContext(10, RoundingMode.HALF_UP);

        // Runs in the constructor, so an out-of-range time fails before any task is scheduled.
        validate();
    }
    
    private void validate() throws DataCacheException {
        long lastPossibleTime = cacheManager.getLastPossibleCacheFileTime();
        // Long.MIN_VALUE is treated as the cache manager's signal that no last file time is
        // available.
        if (lastPossibleTime == Long.MIN_VALUE) {
            throw new DataCacheException("Cannot load price aggregation bar by time! Cannot get last possible"
                    + " time for instrument [" + getInstrument() + "]");  
        }
        
        // Compares the start of the file containing the time, not the raw time, so any time inside
        // the last possible file still passes.
        if (DataCacheUtils.getPACacheFileStartTime(time) > lastPossibleTime) {
            throw new DataCacheException("Cannot load price aggregation bar by time!"
                    + " Requested time > last possible time!"
                    + " Last possible file time [" + lastPossibleTime + "], requested time [" + time + "]");
        }
    }
    
    /**
     * Must be set before run; the same object is passed into the interval and load actions.
     */
    public void setStatistics(LoadingStatistics statistics) {
		this.statistics = statistics;
	}

    /**
     * The list passed in is the shared result list; after step 1, run treats exactly one entry as
     * the answer and more than one as an error.
     */
    protected abstract L getOneBarListener(List<D> result);
    protected abstract L createClosestToLeftListener(List<D> result, long time);
    protected abstract L createClosestToRightListener(List<D> result, long time);
    /**
     * run calls this with the same start and end time, so the action covers only the requested
     * instant.
     */
    protected abstract AC getIntervalAction(long startTime, long endTime, L barListener, IPercentLoadingProgressListener innerListener) throws DataCacheException;
    protected abstract ATC createLoadToCacheAction(long loadFrom, long loadTo, ILoadingProgressListener progressListener) throws DataCacheException;
    /**
     * Used only to ask the cache manager for the earliest cache file time, which bounds the
     * leftward walk.
     */
    protected abstract Period getBasicDataPeriod();

    @Override
    public void run() {
        //searching time can be not equal to real requested time, so need manual handle of loadingProgressListener.loadingFinished( . . .); call
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Load closest bar {} {}", DateUtils.format(time), feedDescriptor);
        }

        // This stage covers the whole run and is closed in the finally block on every exit, early
        // returns included.
        if (statistics != null) {
            statistics.startStage(LoadingStatistics.Stage.LOADING_DATA);
        }
        
        try {
            BigDecimal percent;

            // Step 1 - try to load requested file
            List<D> result = new ArrayList<D>();
            L oneBarListener = getOneBarListener(result);
            // Shared by all three steps: work stops when the outer listener asks to stop, or as
            // soon as any listener has put one bar into the result.
            LoadingProgressAdapter loadingProgressAdapter = new LoadingProgressAdapter() {
                @Override public boolean stopJob() {
                    if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                        return true;
                    }
                    if (result.size() >= 1) { // stop loading request file
                        return true;
                    }
                    return false;
                }
            };
            
            // With a total of 100 and a finite period this stage gets 0.1 × 100 = 10; with an
            // infinite period it gets 90.
            BigDecimal percentForStage = getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage.STAGE_LOAD_TIMED_BAR, isInfinitBasePerid());
            IPercentLoadingProgressListener subPercentListener = new PercentLoadingProgressListenerImpl(loadingProgressAdapter, 
                    percentForStage, loadingProgressListener);
            
            AC intervalAction = getIntervalAction(time, time, oneBarListener, subPercentListener);
            intervalAction.setStatistics(statistics);
            intervalAction.run();
            
            // Tops the stage up to its full share if the action reported less, e.g. share 10 with
            // 4 reported adds 6.
            percent = percentForStage.subtract(subPercentListener.getPercentLoaded(), mathContext);
            if (percent.compareTo(new BigDecimal(0, mathContext)) > 0) {
                subPercentListener.updatePercentLoaded(percent);
            }
            
            if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                return;
            }
            
            if (!result.isEmpty()) { // loaded needed file OK
                // Exactly one bar means the requested time itself was found.
                if (result.size() == 1) { // Got once bar - this is the searched one
                    listener.newPriceData(result.get(0));
                    if (loadingProgressListener != null) {
                        // Adds whatever remains of the outer total so the caller reaches its full
                        // percent before loadingFinished is sent.
                        percent = loadingProgressListener.getTotalPercent().subtract(loadingProgressListener.getPercentLoaded(), mathContext);
                        if (percent.compareTo(new BigDecimal(0, mathContext)) > 0) {
                            loadingProgressListener.updatePercentLoaded(percent);    
                        }
                        loadingProgressListener.loadingFinished(true, time, time, 0L, null);
                    }
                    return;
                } else {
                    throw new DataCacheException("Unexpected results while loading closest price aggregation bar."
                            + " Requested time [" + time + "], received result [" + result.size() + "]"
                            + ", feedDescriptor [" + feedDescriptor + "]");
                }
            }


            // Step 2 - Have not find requested bar. Try to look back for bar closest to left.
            percentForStage = getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage.STAGE_LOAD_N_BEFORE, isInfinitBasePerid());
            // Reuses the same adapter; the result is still empty here, so the adapter stops only
            // on an outer stop request until a bar arrives.
            subPercentListener = new PercentLoadingProgressListenerImpl(loadingProgressAdapter, percentForStage, loadingProgressListener);
            
            L oneBarLeftListener = createClosestToLeftListener(result, time);
            // The earliest file time is taken per instrument and basic data period, not per feed
            // descriptor.
            long firstPossibleTime = cacheManager.getFirstPossibleCacheFileTime(getInstrument(), getBasicDataPeriod());
            long fileTime = DataCacheUtils.getPACacheFileStartTime(time);
            // Kept fixed as the origin for the distance-based progress below.
            long startTime = fileTime;
            
            // The walk ends at the first possible file; for finite periods with the session flag
            // set, it also ends on leaving the trading session of the requested time.
            while (fileTime >= firstPossibleTime
                    && ( isInfinitBasePerid() || !theSameTradingSessionOnly || DataCacheUtils.isTheSameTradingSession(fileTime, time) )
                    ) {

                if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                    return;
                }

                File fileToLook = cacheManager.getChunkFile(getFeedDescriptor(), fileTime, version);
                // A missing chunk is loaded only for its own start time, so each pass pulls in at
                // most one file.
                if (!fileToLook.exists()) { // make load for this period chunk
                    loadChunkFile(fileTime, fileTime);
                }

                if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                    return;
                }

                if (statistics != null) {
                    statistics.startStage(LoadingStatistics.Stage.READING_FROM_FILE);
                }
                // Try-with-resources closes the connection, and the finally block closes the
                // reading stage even if the read throws.
                try (ICacheReadConnection readConnection = 
                        cacheManager.getCacheCore().getCacheReadConnection(fileToLook)) {
                    // The left listener and the shared adapter decide which bar lands in the
                    // result; reading stops once one bar is there.
                    cacheManager.readBarsFromEndFromChunkFile(fileToLook, getFeedDescriptor(), fileTime,
                            loadUncompletedLastBasePeriodBars, false, oneBarLeftListener, loadingProgressAdapter, version,
                            readConnection);
                } finally {
                    if (statistics != null) {
                    	statistics.stopStage(LoadingStatistics.Stage.READING_FROM_FILE);
                    }
				}

                if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                    return;
                }

                // Any bar collected here is taken as the closest to the left, and progress is
                // finished in the same way as in step 1.
                if (!result.isEmpty()) {
                    listener.newPriceData(result.get(0));
                    if (loadingProgressListener != null) {
                        percent = loadingProgressListener.getTotalPercent().subtract(loadingProgressListener.getPercentLoaded(), mathContext);
                        if (percent.compareTo(new BigDecimal(0, mathContext)) > 0) {
                            loadingProgressListener.updatePercentLoaded(percent);    
                        }
                        loadingProgressListener.loadingFinished(true, time, time, 0L, null);
                    }
                    return;
                }

                // Fraction of the walk done: (|fileTime − startTime| + 1) / (|firstPossible −
                // startTime| + 1). With start 1000, first 0 and file 500 this is 501 / 1001 ≈
                // 0.5005. The +1 keeps the divisor above zero when the start is the first file.
                BigDecimal timePercent = new BigDecimal(fileTime, mathContext).subtract(new BigDecimal(startTime, mathContext), mathContext)
                        .abs(mathContext).add(BigDecimal.ONE)
                        .divide(new BigDecimal(firstPossibleTime, mathContext).subtract(new BigDecimal(startTime, mathContext), mathContext)
                                .abs(mathContext).add(BigDecimal.ONE), mathContext);
                // Turns the fraction into an increment: with a share of 80, fraction 0.5005 and 20
                // already reported, this adds 40.04 − 20 = 20.04.
                percent = timePercent.multiply(percentForStage, mathContext).subtract(subPercentListener.getPercentLoaded(), mathContext);
                subPercentListener.updatePercentLoaded(percent);


                fileTime = DataCacheUtils.getPAPreviousCacheFileStartTime(fileTime);
            } // end while

            // Fills the rest of the leftward share when the loop ends by its condition rather than
            // by finding a bar.
            percent = percentForStage.subtract(subPercentListener.getPercentLoaded(), mathContext);
            if (percent.compareTo(new BigDecimal(0, mathContext)) > 0) {
                subPercentListener.updatePercentLoaded(percent);
            }
            
            if (!lookRightIfNecessary) {
                return;
            }

            // Step 3 - Have not find requested bar. Try to look go right for bar closest to right
            L oneBarRightListener = createClosestToRightListener(result, time);
            long lastPossibleCacheFileTime = cacheManager.getLastPossibleCacheFileTime();
            // Restarts at the file containing the time, so that file is read again, now going
            // forward for bars right of the time.
            fileTime = DataCacheUtils.getPACacheFileStartTime(time);

            while (fileTime <= lastPossibleCacheFileTime) {
                File fileToLook = cacheManager.getChunkFile(getFeedDescriptor(), fileTime, version);
                if (!fileToLook.exists()) { // make load for this period chunk
                    // For infinite base periods the load starts at the earliest possible file time
                    // rather than at the chunk's own start.
                    loadChunkFile( isInfinitBasePerid() ? firstPossibleTime : fileTime, fileTime);
                }

                if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                    return;
                }

                if (statistics != null) {
                    statistics.startStage(LoadingStatistics.Stage.READING_FROM_FILE);
                }
                try (ICacheReadConnection readConnection = 
                        cacheManager.getCacheCore().getCacheReadConnection(fileToLook)) {
                    cacheManager.readBarsFromChunkFile(fileToLook, getFeedDescriptor(), fileTime, loadUncompletedLastBasePeriodBars,
                    		false, oneBarRightListener, loadingProgressAdapter, 0, version, readConnection);
                } finally {
                    if (statistics != null) {
                    	statistics.stopStage(LoadingStatistics.Stage.READING_FROM_FILE);
                    }
				}

                if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                    return;
                }

                // The first bar collected to the right is the answer; progress is finished as in
                // the earlier steps.
                if (!result.isEmpty()) {
                    listener.newPriceData(result.get(0));
                    if (loadingProgressListener != null) {
                        percent = loadingProgressListener.getTotalPercent().subtract(loadingProgressListener.getPercentLoaded(), mathContext);
                        if (percent.compareTo(new BigDecimal(0, mathContext)) > 0) {
                            loadingProgressListener.updatePercentLoaded(percent);  
                        }
                        loadingProgressListener.loadingFinished(true, time, time, 0L, null);
                    }
                    return;
                }
                fileTime = DataCacheUtils.getPANextCacheFileStartTime(fileTime);
            } // end while


            // Reached only when no bar was found in any direction; success false with no
            // exception.
            if (loadingProgressListener != null) {
                loadingProgressListener.loadingFinished(false, time, time, 0L, null);
            }

        } catch (DataCacheException | TimeoutException | IOException e) { // important to notify anyway
            if (loadingProgressListener != null) {
                loadingProgressListener.loadingFinished(false, time, time, 0L, e);
            }
            LOGGER.error(e.getMessage(), e);
        } finally {
            if (statistics != null) {
            	statistics.stopStage(LoadingStatistics.Stage.LOADING_DATA);
            }
        }
    }


    /**
     * Unlike the search adapter, this one ignores the result list, so a chunk load is never cut
     * short because a bar was found. The load runs synchronously on the calling thread.
     */
    protected void loadChunkFile(long loadFrom, long loadTo) throws DataCacheException, TimeoutException, IOException {
        ILoadingProgressListener adapter = new LoadingProgressAdapter() {
            @Override public boolean stopJob() {
                if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                    return true;
                }
                return false;
            }
        };
        ATC loadAction = createLoadToCacheAction(loadFrom, loadTo, adapter);
        loadAction.setStatistics(statistics);
        loadAction.run();
    }



    public IPACacheManager getCacheManager() {
        return cacheManager;
    }

    public Instrument getInstrument() {
        return getFeedDescriptor().getInstrument();
    }

    public DataInterpolationDescriptor getInterpolationDescriptor() {
        return getFeedDescriptor().getDataInterpolationDescriptor();
    }

    public OfferSide getSide() {
        return getFeedDescriptor().getOfferSide();
    }

    public boolean isLoadUncompletedLastBasePeriodBars() {
        return loadUncompletedLastBasePeriodBars;
    }

    /**
     * Chooses the stage weights, skips the trading-session limit on the left, and widens chunk
     * loads on the right.
     */
    public boolean isInfinitBasePerid() {
        return Period.isInfinity(getFeedDescriptor().getPeriod());
    }

    public FD getFeedDescriptor() {
        return feedDescriptor;
    }

    public int getVersion() {
        return version;
    }

    public long getTime() {
        return time;
    }
    
    /**
     * Finite periods split 0.1 / 0.8 / 0.1 and infinite ones 0.9 / 0.05 / 0.05, so each set sums
     * to 1. Rounding the double to 10 digits gives exactly 0.1 and so on.
     */
    private BigDecimal getPercentForStage(PAAbstractLoadNumOfBarsBeforeAfterTimeAction.Stage stage, boolean isInfinity) {
        BigDecimal percent = new BigDecimal(0, mathContext);
        switch (stage) {
            case STAGE_LOAD_TIMED_BAR:
                percent =  isInfinity ? new BigDecimal(0.9, mathContext) : new BigDecimal(0.1, mathContext);
                break;
            case STAGE_LOAD_N_BEFORE:
                percent = isInfinity ? new BigDecimal(0.05, mathContext) : new BigDecimal(0.8, mathContext);
                break;
            case STAGE_LOAD_N_AFTER:
                percent = isInfinity ? new BigDecimal(0.05, mathContext) : new BigDecimal(0.1, mathContext);
                break;
        }
        // Without an outer listener the shares stay plain fractions of 1; otherwise they are
        // scaled to that listener's total.
        return loadingProgressListener == null ? percent : percent.multiply(loadingProgressListener.getTotalPercent(), mathContext);
    }

}
