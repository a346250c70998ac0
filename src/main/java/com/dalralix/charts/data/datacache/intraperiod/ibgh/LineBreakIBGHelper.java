/*
 * Line-break variant of AbstractIBGHelper. It supplies the flow creator, a listener that forwards
 * forming lines through fireInProgressFormed, a listener that stores finished lines, and the daily
 * line-break cache subscription. loadLast is separate from that live path: it runs one
 * PALoadInProgressLineBreakAction synchronously and returns the last line its collecting listener
 * kept. The cache manager and logger come from the superclass.
 */
package com.dalralix.charts.data.datacache.intraperiod.ibgh;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.intraperiod.IntraperiodBarsGenerator;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastLineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.FlowLineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakLiveFeedAdapter;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressLineBreakAction;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.IPriceAggregationDataProvider;

/**
 * Line-break helper: sends in-progress lines to listeners as clones and completed lines to the cache
 * manager.
 */
public class LineBreakIBGHelper extends AbstractIBGHelper<ILineBreak, ILineBreakLiveFeedListener, ITailoredFeedDescriptor<ILineBreak>, LineBreakCreator> {

    public LineBreakIBGHelper(IPACacheManager paCacheManager,
            IPriceAggregationDataProvider priceAggregationDataProvider,
            IntraperiodBarsGenerator intraperiodBarsGenerator) {
        // The dependencies are passed on unchanged; the superclass holds the cache manager used by
        // both listeners and by loadLast.
        super(paCacheManager, priceAggregationDataProvider, intraperiodBarsGenerator);
    }

    @Override
    protected LineBreakCreator createFlowCreator(ITailoredFeedDescriptor<ILineBreak> feedDescriptor) {
        // A new FlowLineBreakCreator is built on each call; nothing here keeps or shares it.
        return new FlowLineBreakCreator(feedDescriptor);
    }

    @Override
    protected ILineBreakLiveFeedListener createListenerAdapter(final ITailoredFeedDescriptor<ILineBreak> feedDescriptor) {
        return new LineBreakLiveFeedAdapter() {
            @Override
            public void newPriceData(ILineBreak line) {
                // The cast means a line that is not a LineBreakData fails with ClassCastException
                // before anything is fired.
                fireInProgressFormed(feedDescriptor, AbstractIBGHelper.createClone((LineBreakData) line));
            }
        };
    }

    @Override
    protected ILineBreakLiveFeedListener createListenerForCompleted(final ITailoredFeedDescriptor<ILineBreak> feedDescriptor) {
        return new ILineBreakLiveFeedListener() {
            @Override
            public void newPriceData(ILineBreak bar) {
                // Finished lines are stored as received, with no createClone, under the descriptor
                // captured from the call.
                paCacheManager.addCompletedIntradayBar(feedDescriptor, bar);
            }
        };
    }

    /**
     * Runs the load on the calling thread; null when no line arrived.
     */
    @Override
    public LineBreakData loadLast(ITailoredFeedDescriptor<ILineBreak> feedDescriptor, IPercentLoadingProgressListener percentLoadingProgressListener,
            LoadingStatistics statistics) {
        // The collecting listener takes its line count from the descriptor's line-break lookback,
        // so the descriptor must carry a lookback.
        LastLineBreakLiveFeedListener listener = new LastLineBreakLiveFeedListener(feedDescriptor.getLineBreakLookback().getNumOfLines());
        // A DataCacheException from building or running the action is only logged, so the method
        // still returns whatever line the listener caught, or null.
        try {
            PALoadInProgressLineBreakAction action = new PALoadInProgressLineBreakAction(paCacheManager, feedDescriptor, 5, listener, percentLoadingProgressListener);
            action.setStatistics(statistics);
            action.run();
        } catch (DataCacheException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return (LineBreakData) listener.getLastData();
    }

    @Override
    protected void subscribeCacheDayLoading(ITailoredFeedDescriptor<ILineBreak> feedDescriptor) throws DataCacheException {
        // A DataCacheException here reaches the caller, unlike in loadLast.
        paCacheManager.subscribeNLineBreakCacheDayLoading(feedDescriptor, false);
    }
}
