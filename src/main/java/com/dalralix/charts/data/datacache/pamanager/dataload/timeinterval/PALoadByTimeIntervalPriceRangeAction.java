/*
 * Loads price range bars for a time interval by supplying the range-bar hooks of
 * PAAbstractLoadByTimeIntervalAction: a listener that passes qualifying bars to the caller, a
 * listener that tracks the replacement for an uncompleted bar, and the load-to-cache action. Bars
 * overlapping the interval reach the caller when finished from the end, or when last in their base
 * period and uncompleted last bars were requested. The first bar starting after the interval sets
 * the wrapper's stop flag.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range.PALoadToCachePriceRangeAction;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;

import java.math.BigDecimal;

public class PALoadByTimeIntervalPriceRangeAction
        extends
        PAAbstractLoadByTimeIntervalAction<IRangeBar, IPriceRangeLiveFeedListener, IPriceRangeCreator, PALoadToCachePriceRangeAction, ITailoredFeedDescriptor<IRangeBar>> {

    public PALoadByTimeIntervalPriceRangeAction(final IPACacheManager cacheManager,
                                                final ITailoredFeedDescriptor<IRangeBar> feedDescriptor,
                                                final long timeFrom,
                                                final long timeTo,
                                                final boolean loadUncompletedLastBasePeriodBars,
                                                final int version,
                                                final IPriceRangeLiveFeedListener listener,
                                                final IPercentLoadingProgressListener loadingProgressListener)
            throws DataCacheException {
        super(cacheManager, feedDescriptor, timeFrom, timeTo, loadUncompletedLastBasePeriodBars, version, listener,
                loadingProgressListener);
    }

    @Override
    protected IPriceRangeLiveFeedListener createNewListener(
            final AllBarListenerWrapper<IRangeBar, IPriceRangeLiveFeedListener, IPriceRangeCreator, PALoadToCachePriceRangeAction, ITailoredFeedDescriptor<IRangeBar>> listenerWrapper) {
        IPriceRangeLiveFeedListener newListener = new IPriceRangeLiveFeedListener() {

            @Override
            public void newPriceData(final IRangeBar priceRangeData) {
                // Recorded before any check, so out-of-range and unforwarded bars also become the
                // last received bar; bars with repeated start times are not filtered here.
                listenerWrapper.setLastReceivedBar(priceRangeData);
                // if received bar lies within the requested interval
                if ((getLoadFromTime() <= priceRangeData.getEndTime())
                        && (priceRangeData.getTime() <= getLoadToTime())) {

                    // if received bar is finished or the last in the base period
                    if (((AbstractPriceAggregationData) priceRangeData).isFinishedFromTheEnd()
                            || (isLoadUncompletedLastBasePeriodBars() && ((AbstractPriceAggregationData) priceRangeData)
                                    .isLastBarInTheBasePeriod())) {

                        // With loadUncompletedLastBasePeriodBars false, a bar that is last in its
                        // base period but not finished from the end is held back.
                        getListener().newPriceData(priceRangeData);
                    }
                } else {

                    // bar is past the requested interval, stop loading
                    if (priceRangeData.getTime() > getLoadToTime()) {
                        // Bars that end before loadFrom are skipped without stopping, so loading
                        // continues toward the interval.
                        listenerWrapper.setStopJob(true);
                    }
                }
            }
        };
        return newListener;
    }

    @Override
    protected IPriceRangeLiveFeedListener createLastCompletedBarListener(
            final LastCompletedBarListenerWrapper<IRangeBar, IPriceRangeLiveFeedListener, IPriceRangeCreator, PALoadToCachePriceRangeAction, ITailoredFeedDescriptor<IRangeBar>> wrapper) {

        // Ignores bars after a stop request; otherwise reads the start time of the wrapper's
        // uncompleted bar, which must therefore be non-null.
        IPriceRangeLiveFeedListener listener = new IPriceRangeLiveFeedListener() {
            @Override
            public void newPriceData(final IRangeBar data) {
                if (wrapper.getLoadingProgressListener().stopJob()) {
                    return;
                }

                // A bar finished from the end or last in the base period replaces the uncompleted
                // bar only when it has the same start time.
                if (wrapper.getUncompletedBar().getTime() == data.getTime()
                        && (((AbstractPriceAggregationData) data).isFinishedFromTheEnd()
                        || ((AbstractPriceAggregationData) data).isLastBarInTheBasePeriod())) {
                    wrapper.setUncompletedBar(data);
                } else {
                    // A later-starting bar raises the stop flag; earlier bars, and same-time bars
                    // neither finished nor last in the base period, leave the wrapper unchanged.
                    if (wrapper.getUncompletedBar().getTime() < data.getTime()) {
                        wrapper.setStopJob(true);
                    }
                }
            }
        };
        return listener;
    }

    @Override
    protected PALoadToCachePriceRangeAction createLoadToCacheAction(final long from, final long to,
            final ILoadingProgressListener loadingProgressListener) throws DataCacheException {
        // Wraps the given progress listener with a zero BigDecimal in the inherited mathContext;
        // from and to pass through unchanged.
        PALoadToCachePriceRangeAction action = new PALoadToCachePriceRangeAction(getCacheManager()
                .getFeedDataProvider(), getCacheManager(), getFeedDescriptor(),
                new PercentLoadingProgressListenerImpl(loadingProgressListener, new BigDecimal(0, mathContext)), from,
                to);
        return action;
    }

}
