/*
 * Adapts the generic intraperiod helper to tick bars. It supplies a FlowTickBarCreator per
 * descriptor and two listeners: one passes each in-progress bar through createClone and then on to
 * fireInProgressFormed, and the other stores each completed bar through the cache manager.
 * loadLast runs a load action in the calling thread and returns the last bar that action handed to
 * its collecting listener. subscribeCacheDayLoading delegates to the cache manager's tick bar day
 * loading subscription.
 */
package com.dalralix.charts.data.datacache.intraperiod.ibgh;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.intraperiod.IntraperiodBarsGenerator;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastTickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressTickBarAction;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.IPriceAggregationDataProvider;
import com.dalralix.charts.data.datacache.tickbar.FlowTickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.TickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;
import com.dalralix.charts.data.datacache.tickbar.TickBarLiveFeedAdapter;

/**
 * The type arguments tie the helper to tick bars, their listener type, the tailored descriptor and
 * TickBarCreator, so each factory method below must return these types.
 */
public class TickBarIBGHelper extends AbstractIBGHelper<ITickBar, ITickBarLiveFeedListener, ITailoredFeedDescriptor<ITickBar>, TickBarCreator> {

    /**
     * Creates new one
     * @param paCacheManager cache manager instance
     * @param priceAggregationDataProvider price aggregation data provider instance
     * @param intraperiodBarsGenerator intraperiodBarsGenerator instance
     */
    public TickBarIBGHelper(IPACacheManager paCacheManager, 
            IPriceAggregationDataProvider priceAggregationDataProvider,
            IntraperiodBarsGenerator intraperiodBarsGenerator) {
        // The superclass keeps these three objects; the paCacheManager used by the listeners and
        // by loadLast below is inherited from it.
        super(paCacheManager, priceAggregationDataProvider, intraperiodBarsGenerator);
    }

    @Override
    protected TickBarCreator createFlowCreator(ITailoredFeedDescriptor<ITickBar> feedDescriptor) {
        return new FlowTickBarCreator(feedDescriptor);
    }

    @Override
    protected ITickBarLiveFeedListener createListenerAdapter(final ITailoredFeedDescriptor<ITickBar> feedDescriptor) {
        return new TickBarLiveFeedAdapter() {
            @Override
            public void newPriceData(ITickBar newTick) {
                // The incoming bar is cast to TickBarData before createClone, so an ITickBar of
                // another class makes this throw ClassCastException.
                fireInProgressFormed(feedDescriptor, AbstractIBGHelper.createClone((TickBarData)newTick));
            }
        };
    }

    @Override
    protected ITickBarLiveFeedListener createListenerForCompleted(final ITailoredFeedDescriptor<ITickBar> feedDescriptor) {
        return new ITickBarLiveFeedListener() {
            @Override
            public void newPriceData(ITickBar tickData) {
                // Completed bars are not fired to in-progress consumers; they go only to the cache
                // manager, under the descriptor captured when this listener was built.
                paCacheManager.addCompletedIntradayBar(feedDescriptor, tickData);
            }
        };
    }

    @Override
    public TickBarData loadLast(ITailoredFeedDescriptor<ITickBar> feedDescriptor, IPercentLoadingProgressListener percentLoadingProgressListener,
            LoadingStatistics statistics) {
        // Sole source of the returned value: the action is given this listener, and only the last
        // bar it receives is kept.
        LastTickBarLiveFeedListener listener = new LastTickBarLiveFeedListener();
        try {
            PALoadInProgressTickBarAction action = new PALoadInProgressTickBarAction(paCacheManager, feedDescriptor, true, 
                    5,
                    listener, percentLoadingProgressListener);
            action.setStatistics(statistics);
            // run is called directly rather than handed to another thread, so the listener is read
            // only after it has finished.
            action.run();
        } catch (DataCacheException e) {
            // The exception is logged and not rethrown, so the caller still gets whatever bar
            // arrived before the failure, or null.
            LOGGER.error(e.getMessage(), e);
        }
        // This is null when no bar was delivered, and the cast assumes the action delivers
        // TickBarData.
        TickBarData lastTickBar = (TickBarData) listener.getLastData();
        return lastTickBar;
    }

    @Override
    protected void subscribeCacheDayLoading(ITailoredFeedDescriptor<ITickBar> feedDescriptor) throws DataCacheException {
        // Any DataCacheException from the subscription is passed on to the caller and is not
        // logged here.
        paCacheManager.subscribeTickBarCacheDayLoading(feedDescriptor, false);
    }
}
