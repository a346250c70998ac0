/*
 * Range-bar variant of AbstractIBGHelper. It supplies the flow creator, a listener that forwards
 * forming bars through fireInProgressFormed, a listener that stores finished bars, and the daily
 * price-range cache subscription. loadLast is separate from that live path: it runs one
 * PALoadInProgressPriceRangeAction synchronously and returns the last bar its collecting listener
 * kept. The cache manager and logger come from the superclass.
 */
package com.dalralix.charts.data.datacache.intraperiod.ibgh;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.intraperiod.IntraperiodBarsGenerator;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressPriceRangeAction;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.IPriceAggregationDataProvider;
import com.dalralix.charts.data.datacache.rangebar.FlowPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;

/**
 * Range bar helper: sends in-progress bars to listeners as clones and completed bars to the cache
 * manager.
 */
public class PriceRangeIBGHelper extends AbstractIBGHelper<IRangeBar, IPriceRangeLiveFeedListener, ITailoredFeedDescriptor<IRangeBar>, PriceRangeCreator> {

    public PriceRangeIBGHelper(IPACacheManager paCacheManager,
            IPriceAggregationDataProvider priceAggregationDataProvider,
            IntraperiodBarsGenerator intraperiodBarsGenerator) {
        // The dependencies are passed on unchanged; the superclass holds the cache manager used by
        // both listeners and by loadLast.
        super(paCacheManager, priceAggregationDataProvider, intraperiodBarsGenerator);
    }

    @Override
    protected PriceRangeCreator createFlowCreator(ITailoredFeedDescriptor<IRangeBar> feedDescriptor) {
        // A new FlowPriceRangeCreator is built on each call; nothing here keeps or shares it.
        return new FlowPriceRangeCreator(feedDescriptor);
    }

    @Override
    protected IPriceRangeLiveFeedListener createListenerAdapter(final ITailoredFeedDescriptor<IRangeBar> feedDescriptor) {
        // This adapter implements the listener interface directly, as the completed-bar listener
        // does.
        return new IPriceRangeLiveFeedListener() {
            @Override
            public void newPriceData(IRangeBar bar) {
                // The cast means a bar that is not a PriceRangeData fails with ClassCastException
                // before anything is fired.
                fireInProgressFormed(feedDescriptor, AbstractIBGHelper.createClone((PriceRangeData) bar));
            }
        };
    }

    @Override
    protected IPriceRangeLiveFeedListener createListenerForCompleted(final ITailoredFeedDescriptor<IRangeBar> feedDescriptor) {
        return new IPriceRangeLiveFeedListener() {
            @Override
            public void newPriceData(IRangeBar bar) {
                // Finished bars are stored as received, with no createClone.
                paCacheManager.addCompletedIntradayBar(feedDescriptor, bar);
            }
        };
    }

    /**
     * Runs the load on the calling thread; null when no bar arrived.
     */
    @Override
    public PriceRangeData loadLast(ITailoredFeedDescriptor<IRangeBar> feedDescriptor, IPercentLoadingProgressListener percentLoadingProgressListener,
            LoadingStatistics statistics) {
        LastPriceRangeLiveFeedListener listener = new LastPriceRangeLiveFeedListener();
        // A DataCacheException from building or running the action is only logged, so the method
        // returns whatever bar the listener caught before the failure, or null.
        try {
            PALoadInProgressPriceRangeAction action = new PALoadInProgressPriceRangeAction(paCacheManager, feedDescriptor, true, 5, listener, percentLoadingProgressListener);
            action.setStatistics(statistics);
            action.run();
        } catch (DataCacheException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return (PriceRangeData) listener.getLastData();
    }

    @Override
    protected void subscribeCacheDayLoading(ITailoredFeedDescriptor<IRangeBar> feedDescriptor) throws DataCacheException {
        // A DataCacheException here reaches the caller, unlike in loadLast.
        paCacheManager.subscribePriceRangeCacheDayLoading(feedDescriptor, false);
    }
}
