/*
 * Loads tick bars for a time interval with the same filtering rules as the renko action, but adds
 * no chunk preparation, so the inherited run is used as is. The new-bar listener forwards bars
 * that overlap the interval and are finished, or are last in their base period when uncompleted
 * bars are allowed. It raises the stop flag once a bar starts after the interval. The
 * last-completed-bar listener replaces the stored uncompleted bar only with a matching finished
 * bar, and stops when a later-starting bar arrives. Cache loading goes through a tick-bar
 * load-to-cache action whose percent progress starts at zero.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PALoadToCacheTickBarAction;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;

import java.math.BigDecimal;

public class PALoadByTimeIntervalTickBarAction extends PAAbstractLoadByTimeIntervalAction<ITickBar, ITickBarLiveFeedListener, ITickBarCreator, PALoadToCacheTickBarAction, 
            ITailoredFeedDescriptor<ITickBar>> {

    public PALoadByTimeIntervalTickBarAction(IPACacheManager cacheManager, ITailoredFeedDescriptor<ITickBar> feedDescriptor, long timeFrom, long timeTo,
            boolean loadUncompletedLastBasePeriodBars, int version, ITickBarLiveFeedListener listener, IPercentLoadingProgressListener loadingProgressListener) throws DataCacheException {
        super(cacheManager, feedDescriptor, timeFrom, timeTo, loadUncompletedLastBasePeriodBars, version, listener, loadingProgressListener);
    }

    @Override
    protected ITickBarLiveFeedListener createNewListener(final AllBarListenerWrapper<ITickBar, ITickBarLiveFeedListener, ITickBarCreator, PALoadToCacheTickBarAction, 
            ITailoredFeedDescriptor<ITickBar>> listenerWrapper) {
        return new ITickBarLiveFeedListener() {
            @Override
            public void newPriceData(ITickBar priceRangeData) {
                // The bar is recorded as the last one received before any filtering, even if it is
                // later rejected.
                listenerWrapper.setLastReceivedBar(priceRangeData);
                // Overlap test: with from 1000 and to 2000, a bar from 900 to 1100 is accepted,
                // and a bar starting at 2100 stops the job.
                if (getLoadFromTime() <= priceRangeData.getEndTime() && priceRangeData.getTime() <= getLoadToTime()) {
                    if (((AbstractPriceAggregationData) priceRangeData).isFinishedFromTheEnd() 
                            || (isLoadUncompletedLastBasePeriodBars() && ((AbstractPriceAggregationData) priceRangeData).isLastBarInTheBasePeriod())) {
                        getListener().newPriceData(priceRangeData);
                    }
                } else if (priceRangeData.getTime() > getLoadToTime()) {
                    // Bars that end before loadFrom are skipped without stopping, since earlier
                    // data may still be arriving.
                    listenerWrapper.setStopJob(true);
                }
            }
        };
    }

    @Override
    protected ITickBarLiveFeedListener createLastCompletedBarListener(
            final LastCompletedBarListenerWrapper<ITickBar, ITickBarLiveFeedListener, ITickBarCreator, PALoadToCacheTickBarAction, 
            ITailoredFeedDescriptor<ITickBar>> wrapper) {
        return new ITickBarLiveFeedListener() {

            @Override
            public void newPriceData(ITickBar data) {
                // Once the wrapper's progress listener asks to stop, every further bar is ignored.
                if (wrapper.getLoadingProgressListener().stopJob()) {
                    return;
                }
                // A finished or last-in-base-period bar is accepted only when its start time
                // matches the stored one.
                if (wrapper.getUncompletedBar().getTime() == data.getTime() && (((AbstractPriceAggregationData) data).isFinishedFromTheEnd() 
                        || ((AbstractPriceAggregationData) data).isLastBarInTheBasePeriod())) {
                    wrapper.setUncompletedBar(data);
                } else if (wrapper.getUncompletedBar().getTime() < data.getTime()) {
                    // A bar starting later than the stored uncompleted bar ends the job;
                    // earlier-starting bars change nothing.
                    wrapper.setStopJob(true);
                }
            }
        };
    }

    @Override
    protected PALoadToCacheTickBarAction createLoadToCacheAction(long from, long to, ILoadingProgressListener loadingProgressListener)
            throws DataCacheException {
        // The caller's progress listener is wrapped in a percent listener whose starting value is
        // zero, built with the inherited mathContext.
        PALoadToCacheTickBarAction action = new PALoadToCacheTickBarAction(getCacheManager().getFeedDataProvider(), getCacheManager(), 
                getFeedDescriptor(), new PercentLoadingProgressListenerImpl(loadingProgressListener, new BigDecimal(0, mathContext)), from, to);
        return action;
    }

}
