/*
 * Rebuilds the most recent price aggregation cache chunk for a feed as a Runnable, with subclasses
 * supplying the load-to-cache action through createLoadCacheAction. run deletes the chunk file at
 * the cache manager's last possible cache file time and loads that time synchronously. If that
 * time has moved forward by the end of the load, it loads a second range up to the new time.
 * Progress passes through PercentLoadingProgressListenerImpl wrappers into the shared
 * loadingProgressListener, which is polled with stopJob between steps and told of the outcome
 * through loadingFinished. Statistics take effect only if setStatistics is called before run.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.intra;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CacheManager;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheAction;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Utility class that loads all bars after last cached one.</p>
 *
 *
 */
public abstract class PAAbstractLoadIntradayCacheFileAction<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>, K extends IPriceAggregationCreator<D, TickData, L, FD>, PC extends PAAbstractLoadToCacheAction<D, L, K, FD>, FD extends ITailoredFeedDescriptor<D>> implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PAAbstractLoadIntradayCacheFileAction.class);

    /**
     * May be null; every use in run and loadToCacheSync checks for null first.
     */
    private IPercentLoadingProgressListener loadingProgressListener;
    private IPACacheManager paCacheManager;

    /**
     * 10 significant digits with HALF_UP rounding, used for the percent arithmetic at the end of
     * run.
     */
    protected final MathContext mathContext;
    private FD feedDescriptor;
    /**
     * Null unless setStatistics is called; it is also handed to each load-to-cache action.
     */
    private LoadingStatistics statistics;

    /**
     * Constructs instance of this class and initializes internal parameters.
     * @param cacheManager {@link IPACacheManager} object
     * @param feedDescriptor feed to load bars for
     * @param loadingProgressListener listener notified about loading progress
     */
    public PAAbstractLoadIntradayCacheFileAction(IPACacheManager cacheManager, FD feedDescriptor, boolean loadUncompletedLastBasePeriodBars, int version, IPercentLoadingProgressListener loadingProgressListener) {
        super();
        this.feedDescriptor = feedDescriptor;
        this.paCacheManager = cacheManager;
        this.loadingProgressListener = loadingProgressListener;
        mathContext = new MathContext(10, RoundingMode.HALF_UP);
    }

    /**
     * @param statistics the statistics to set
     */
    public void setStatistics(LoadingStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * The returned action must load the range [from, to] into the cache and report through
     * percentListener, because loadToCacheSync runs it on the calling thread.
     */
    protected abstract PC createLoadCacheAction(long from, long to, IPercentLoadingProgressListener percentListener) throws DataCacheException;

    @Override
    public void run() {
        long fromBeforeLoad;
        long toBeforeLoad;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Load intraday data to cache {}", feedDescriptor);
        }
        // Both ends start at the same instant, so the first load covers just the chunk at the last
        // possible cache file time.
        fromBeforeLoad = paCacheManager.getLastPossibleCacheFileTime();
        toBeforeLoad = fromBeforeLoad;
        if (statistics != null) {
            statistics.startStage(LoadingStatistics.Stage.LOADING_DATA);
        }
        try {
            // Any existing chunk file for this time is removed first, so the load writes it afresh
            // rather than appending to stale data.
            File intradayFile = paCacheManager.getChunkFile(getFeedDescriptor(), fromBeforeLoad, 5);
            if (intradayFile.exists()) {
                CacheManager.safeDeleteFile(intradayFile);
            }
            // The first load gets the listener's whole total percent as its budget, or zero when
            // there is no listener.
            loadToCacheSync(fromBeforeLoad, toBeforeLoad, loadingProgressListener != null ? loadingProgressListener.getTotalPercent() : new BigDecimal(0));
            // Cancellation is checked after each load; an aborted run reports failure with a null
            // exception.
            if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                loadingProgressListener.loadingFinished(false, fromBeforeLoad, toBeforeLoad, 0, null);
                return;
            }
            // If the last possible cache file time moved forward while loading, for example
            // because the clock crossed into a new chunk, the gap from the next chunk start to the
            // new time is loaded too.
            if (paCacheManager.getLastPossibleCacheFileTime() > toBeforeLoad) {
                if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                    loadingProgressListener.loadingFinished(false, fromBeforeLoad, toBeforeLoad, 0, null);
                    return;
                }
                fromBeforeLoad = DataCacheUtils.getPANextCacheFileStartTime(toBeforeLoad);
                toBeforeLoad = paCacheManager.getLastPossibleCacheFileTime();
                // Unlike the first deletion, this one uses the manager's version, and a failed
                // delete only prints a stack trace before loading continues.
                File intradayFile2 = paCacheManager.getChunkFile(getFeedDescriptor(), toBeforeLoad, paCacheManager.getVersion());
                if (intradayFile2.exists()) {
                    try {
                        CacheManager.deleteFile(intradayFile2);
                    } catch (IOException | TimeoutException  e) {
                        e.printStackTrace();
                    }
                }
                // The catch-up load gets a zero percent budget, so any progress it reports is not
                // counted toward the total.
                loadToCacheSync(fromBeforeLoad, toBeforeLoad, new BigDecimal(0));
                if (loadingProgressListener != null && loadingProgressListener.stopJob()) {
                    loadingProgressListener.loadingFinished(false, fromBeforeLoad, toBeforeLoad, 0, null);
                    return;
                }
            }
            if (loadingProgressListener != null) {
            	// Any unreported part of the total is added at the end, so progress reaches the
            	// total; for example, a total of 100 with 87.5 loaded pushes 12.5, and nothing is
            	// pushed once the loaded amount equals or exceeds the total.
            	final BigDecimal forUpdate = loadingProgressListener.getTotalPercent().subtract(loadingProgressListener.getPercentLoaded(), mathContext);
            	if (forUpdate.compareTo(new BigDecimal(0, mathContext)) > 0) {
            		loadingProgressListener.updatePercentLoaded(forUpdate);
            	}
            	loadingProgressListener.loadingFinished(true, fromBeforeLoad, toBeforeLoad, 0, null);
            }
        } catch (DataCacheException e) {
            // A DataCacheException from either load is reported as failure with the exception,
            // using the range that was active, and is also logged.
            if (loadingProgressListener != null) {
                loadingProgressListener.loadingFinished(false, fromBeforeLoad, toBeforeLoad, 0, e);
            }
            LOGGER.error(e.getMessage(), e);
        } finally {
            // Runs on success, failure and early return, so the LOADING_DATA stage is always
            // closed after it was started.
            if (statistics != null) {
                statistics.stopStage(LoadingStatistics.Stage.LOADING_DATA);
            }
        }
    }

    private void loadToCacheSync(long from, long to, BigDecimal totalPercent) throws DataCacheException {
        // Forwards cancellation from the outer listener, so a stop request there halts the inner
        // load action as well.
        ILoadingProgressListener loadingProgressAdapter = new LoadingProgressAdapter() {

            @Override
            public boolean stopJob() {
                if (PAAbstractLoadIntradayCacheFileAction.this.getLoadingProgressListener() != null && PAAbstractLoadIntradayCacheFileAction.this.getLoadingProgressListener().stopJob()) {
                    return true;
                } else {
                    return false;
                }
            }

        };
        // Scales the inner action's progress to totalPercent and passes it on to the outer
        // listener.
        IPercentLoadingProgressListener percentListener = new PercentLoadingProgressListenerImpl(loadingProgressAdapter, totalPercent, loadingProgressListener);
        PC loadCacheAction = createLoadCacheAction(from, to, percentListener);
        loadCacheAction.setStatistics(statistics);
        // Runs synchronously, so run continues only after this range is fully loaded or has
        // thrown.
        loadCacheAction.run();
    }

    /**
     * @return the loadingProgressListener
     */
    public ILoadingProgressListener getLoadingProgressListener() {
        return loadingProgressListener;
    }

    /**
     * @return the paCacheManager
     */
    public IPACacheManager getPaCacheManager() {
        return paCacheManager;
    }

    /**
     * @return instrument
     */
    public Instrument getInstrument() {
        return getFeedDescriptor().getInstrument();
    }

    /**
     * @return offerSide
     */
    public OfferSide getOfferSide() {
        return getFeedDescriptor().getOfferSide();
    }

    public FD getFeedDescriptor() {
        return feedDescriptor;
    }

    /**
     * @return the dataInterpolationDescriptor
     */
    public DataInterpolationDescriptor getDataInterpolationDescriptor() {
        return getFeedDescriptor().getDataInterpolationDescriptor();
    }

    public boolean isFromHistBeginning() {
        // True when the feed's period is infinity, as checked by Period.isInfinity.
        return Period.isInfinity(getFeedDescriptor().getPeriod());
    }

}
