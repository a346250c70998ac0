/*
 * Loads renko bars for a time interval and passes the qualifying ones to the caller's listener.
 * Before the inherited run starts, run makes sure the cache chunk file at the end of the interval
 * exists, building it with a load-to-cache action if it is absent. It then asks the cache manager
 * to complete the renko file for that chunk. The listener made by createNewListener keeps only
 * bars that overlap the interval and are finished, and raises the stop flag once a bar starts
 * after the interval. The last-completed-bar listener keeps the stored uncompleted bar in step
 * with the feed.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PALoadToCacheRenkoAction;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PALoadByTimeIntervalRenkoAction extends PAAbstractLoadByTimeIntervalAction<IRenkoBar, IRenkoLiveFeedListener, IRenkoCreator, PALoadToCacheRenkoAction, ITailoredFeedDescriptor<IRenkoBar>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PALoadByTimeIntervalRenkoAction.class);

    public PALoadByTimeIntervalRenkoAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<IRenkoBar> feedDescriptor,
            long timeFrom, long timeTo, boolean loadUncompletedLastBasePeriodBars, int version, IRenkoLiveFeedListener listener,
            IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        super(cacheManager, feedDescriptor, timeFrom, timeTo, loadUncompletedLastBasePeriodBars, version, listener, loadingProgressListener);
    }

    @Override
    protected IRenkoLiveFeedListener createNewListener(
            final AllBarListenerWrapper<IRenkoBar, IRenkoLiveFeedListener, IRenkoCreator, PALoadToCacheRenkoAction, ITailoredFeedDescriptor<IRenkoBar>> listenerWrapper) {

        return new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar priceRangeData) {
                // Every incoming bar is recorded as the last one received, even when the checks
                // below reject it.
                listenerWrapper.setLastReceivedBar(priceRangeData);
                // A bar passes when it overlaps the interval, not only when it lies inside it:
                // with from 1000 and to 2000, a bar from 900 to 1100 passes, while a bar starting
                // at 2100 goes to the stop branch.
                if (getLoadFromTime() <= priceRangeData.getEndTime() && priceRangeData.getTime() <= getLoadToTime()) {
                    // Because && binds tighter than ||, this reads as finished, or (uncompleted
                    // bars allowed and last in base period), the same test the tick-bar action
                    // writes with explicit parentheses.
                    if (((AbstractPriceAggregationData) priceRangeData).isFinishedFromTheEnd() || isLoadUncompletedLastBasePeriodBars()
                            && ((AbstractPriceAggregationData) priceRangeData).isLastBarInTheBasePeriod()) {
                        getListener().newPriceData(priceRangeData);
                    }
                } else if (priceRangeData.getTime() > getLoadToTime()) {
                    // Bars that end before the interval fall through both branches and are dropped
                    // without stopping the job.
                    listenerWrapper.setStopJob(true);
                }
            }
        };
    }

    @Override
    protected IRenkoLiveFeedListener createLastCompletedBarListener(
            final LastCompletedBarListenerWrapper<IRenkoBar, IRenkoLiveFeedListener, IRenkoCreator, PALoadToCacheRenkoAction, ITailoredFeedDescriptor<IRenkoBar>> wrapper) {
        return new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar data) {
                // A stop request from the wrapper's progress listener makes this listener ignore
                // every later bar.
                if (wrapper.getLoadingProgressListener().stopJob()) {
                    return;
                }
                // A finished or last-in-base-period bar replaces the stored uncompleted bar only
                // when its start time matches.
                if (wrapper.getUncompletedBar().getTime() == data.getTime() && (((AbstractPriceAggregationData) data).isFinishedFromTheEnd()
                        || ((AbstractPriceAggregationData) data).isLastBarInTheBasePeriod())) {
                    wrapper.setUncompletedBar(data);
                } else if (wrapper.getUncompletedBar().getTime() < data.getTime()) {
                    wrapper.setStopJob(true);
                }
            }
        };
    }

    @Override
    protected PALoadToCacheRenkoAction createLoadToCacheAction(long from, long to, ILoadingProgressListener loadingProgressListener)
            throws DataCacheException {
        // The caller's progress listener is wrapped in a percent listener that starts from zero,
        // built with the inherited mathContext.
        PALoadToCacheRenkoAction action = new PALoadToCacheRenkoAction(getCacheManager().getFeedDataProvider(), getCacheManager(), getFeedDescriptor(),
                new PercentLoadingProgressListenerImpl(loadingProgressListener, new BigDecimal(0, mathContext)), from, to);
        return action;
    }

    @Override
    protected Period getBasicPeriod() {
        // The base period for renko bars is the time session held by the feed descriptor.
        return getFeedDescriptor().getTimeSession();
    }

    @Override
    public void run() {
        // Takes the start time of the cache file that holds the interval's end time, so only that
        // final chunk is prepared here.
        long fileEndTime = DataCacheUtils.getPACacheFileStartTime(getLoadToTime());
        try {
            File fileToLoad = getCacheManager().getChunkFile(getFeedDescriptor(), fileEndTime, getVersion());

            if (!fileToLoad.exists()) {
                // Only stopJob is forwarded to the outer progress listener, and a null listener
                // means never stop; the other callbacks keep the LoadingProgressAdapter defaults.
                ILoadingProgressListener loadingProgressAdapter = new LoadingProgressAdapter() {

                    @Override
                    public boolean stopJob() {
                        if (getLoadingProgressListener() != null && getLoadingProgressListener().stopJob()) {
                            return true;
                        }
                        return false;
                    }

                };
                // Both bounds are the chunk start time, so the load-to-cache action targets that
                // single chunk.
                long loadFrom = fileEndTime;
                long loadTo = fileEndTime;
                PALoadToCacheRenkoAction loadAction = createLoadToCacheAction(loadFrom, loadTo, loadingProgressAdapter);
                // run is called directly, so the chunk is built on this thread before the code
                // goes on.
                loadAction.run();
            }

            // Checked after the optional load, so a cancelled job neither completes the file nor
            // starts the inherited loading.
            if (getLoadingProgressListener() != null && getLoadingProgressListener().stopJob()) {
                return;
            }

            getCacheManager().completeRenkoFile(fileEndTime, getFeedDescriptor(), getVersion());
        } catch (DataCacheException | IOException | TimeoutException e) {
            // On failure the error is logged and reported as an unsuccessful finish with zero as
            // the count argument, and the inherited run is skipped.
            LOGGER.error(e.getMessage(), e);
            if (getLoadingProgressListener() != null) {
                getLoadingProgressListener().loadingFinished(false, getLoadFromTime(), getLoadToTime(), 0, e);
            }
            return;
        }

        // The inherited time-interval loading starts only after the end chunk has been prepared
        // without error or cancellation.
        super.run();
    }

}
