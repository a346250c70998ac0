/*
 * Renko variant of AbstractIBGHelper. It supplies the flow creator, a listener that forwards
 * forming bricks through fireInProgressFormed, a listener that stores finished bricks, and the
 * daily Renko cache subscription. loadLast is separate from that live path: it runs one
 * PALoadInProgressRenkoAction on the caller's thread and returns the last brick its collecting
 * listener kept. The cache manager and logger come from the superclass.
 */
package com.dalralix.charts.data.datacache.intraperiod.ibgh;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.intraperiod.IntraperiodBarsGenerator;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.FlowRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressRenkoAction;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.IPriceAggregationDataProvider;
import com.dalralix.charts.data.datacache.renko.RenkoLiveFeedAdapter;

/**
 * Renko helper: sends in-progress bricks to listeners as clones and completed bricks to the cache
 * manager.
 */
public class RenkoIBGHelper extends AbstractIBGHelper<IRenkoBar, IRenkoLiveFeedListener, ITailoredFeedDescriptor<IRenkoBar>, RenkoCreator> {

    public RenkoIBGHelper(IPACacheManager paCacheManager,
            IPriceAggregationDataProvider priceAggregationDataProvider,
            IntraperiodBarsGenerator intraperiodBarsGenerator) {
        // The dependencies are passed on unchanged; the superclass holds the cache manager used by
        // both listeners and by loadLast.
        super(paCacheManager, priceAggregationDataProvider, intraperiodBarsGenerator);
    }

    @Override
    protected RenkoCreator createFlowCreator(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor) {
        // A FlowRenkoCreator keeps only the newest brick, in a single slot.
        return new FlowRenkoCreator(feedDescriptor);
    }

    @Override
    protected IRenkoLiveFeedListener createListenerAdapter(final ITailoredFeedDescriptor<IRenkoBar> feedDescriptor) {
        return new RenkoLiveFeedAdapter() {
            @Override
            public void newPriceData(IRenkoBar renko) {
                // The cast means a brick that is not a RenkoData fails with ClassCastException
                // before anything is fired.
                fireInProgressFormed(feedDescriptor, AbstractIBGHelper.createClone((RenkoData) renko));
            }
        };
    }

    @Override
    protected IRenkoLiveFeedListener createListenerForCompleted(final ITailoredFeedDescriptor<IRenkoBar> feedDescriptor) {
        return new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar renko) {
                // Finished bricks are stored as received, with no createClone.
                paCacheManager.addCompletedIntradayBar(feedDescriptor, renko);
            }
        };
    }

    /**
     * Runs the load on the calling thread; null when no brick arrived.
     */
    @Override
    public RenkoData loadLast(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, IPercentLoadingProgressListener percentLoadingProgressListener,
            LoadingStatistics statistics) {
        LastRenkoLiveFeedListener listener = new LastRenkoLiveFeedListener();
        // A DataCacheException from building or running the action is only logged, so the method
        // returns whatever brick the listener caught before the failure, or null.
        try {
            PALoadInProgressRenkoAction action = new PALoadInProgressRenkoAction(paCacheManager, feedDescriptor, true,
                    5,
                    listener, percentLoadingProgressListener);
            // Statistics are set before run, because run does the whole load on this thread.
            action.setStatistics(statistics);
            action.run();
        } catch (DataCacheException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return (RenkoData) listener.getLastData();
    }

    @Override
    protected void subscribeCacheDayLoading(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor) throws DataCacheException {
        // A DataCacheException here reaches the caller, unlike in loadLast.
        paCacheManager.subscribeRenkoCacheDayLoading(feedDescriptor, false);
    }
}
