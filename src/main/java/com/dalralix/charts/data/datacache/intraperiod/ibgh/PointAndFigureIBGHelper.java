/*
 * Point-and-figure variant of AbstractIBGHelper. It supplies the flow creator, a listener that
 * forwards forming columns through fireInProgressFormed, a listener that stores finished columns,
 * and the daily point-and-figure cache subscription. loadLast is separate from that live path: it
 * runs one PALoadInProgressPointAndFigureAction synchronously and returns the last column its
 * collecting listener kept. The cache manager and logger come from the superclass.
 */
package com.dalralix.charts.data.datacache.intraperiod.ibgh;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.intraperiod.IntraperiodBarsGenerator;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressPointAndFigureAction;
import com.dalralix.charts.data.datacache.pnf.FlowPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureLiveFeedAdapter;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.IPriceAggregationDataProvider;

/**
 * Point-and-figure helper: sends in-progress columns to listeners as clones and completed columns
 * to the cache manager.
 */
public class PointAndFigureIBGHelper extends AbstractIBGHelper<IPointAndFigure, IPointAndFigureLiveFeedListener, ITailoredFeedDescriptor<IPointAndFigure>, PointAndFigureCreator> {

    public PointAndFigureIBGHelper(IPACacheManager paCacheManager,
            IPriceAggregationDataProvider priceAggregationDataProvider,
            IntraperiodBarsGenerator intraperiodBarsGenerator) {
        // The dependencies are passed on unchanged; the superclass holds the cache manager used by
        // both listeners and by loadLast.
        super(paCacheManager, priceAggregationDataProvider, intraperiodBarsGenerator);
    }

    @Override
    protected PointAndFigureCreator createFlowCreator(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor) {
        // A new FlowPointAndFigureCreator is built on each call; nothing here keeps or shares it.
        return new FlowPointAndFigureCreator(feedDescriptor);
    }

    @Override
    protected IPointAndFigureLiveFeedListener createListenerAdapter(final ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor) {
        return new PointAndFigureLiveFeedAdapter() {
            @Override
            public void newPriceData(IPointAndFigure column) {
                // The cast means a column that is not a PointAndFigureData fails with
                // ClassCastException before anything is fired.
                fireInProgressFormed(feedDescriptor, AbstractIBGHelper.createClone((PointAndFigureData) column));
            }
        };
    }

    @Override
    protected IPointAndFigureLiveFeedListener createListenerForCompleted(final ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor) {
        return new IPointAndFigureLiveFeedListener() {
            @Override
            public void newPriceData(IPointAndFigure bar) {
                // Finished columns are stored as received, with no createClone, under the
                // descriptor captured from the call.
                paCacheManager.addCompletedIntradayBar(feedDescriptor, bar);
            }
        };
    }

    /**
     * Runs the load on the calling thread; null when no column arrived.
     */
    @Override
    public PointAndFigureData loadLast(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, IPercentLoadingProgressListener percentLoadingProgressListener,
            LoadingStatistics statistics) {
        LastPointAndFigureLiveFeedListener listener = new LastPointAndFigureLiveFeedListener();
        // A DataCacheException from building or running the action is only logged, so the method
        // still returns whatever column the listener caught before the failure, or null.
        try {
            PALoadInProgressPointAndFigureAction action = new PALoadInProgressPointAndFigureAction(paCacheManager, feedDescriptor, true, 5, listener, percentLoadingProgressListener);
            // Statistics are set before run, because run does the whole load on this thread.
            action.setStatistics(statistics);
            action.run();
        } catch (DataCacheException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return (PointAndFigureData) listener.getLastData();
    }

    @Override
    protected void subscribeCacheDayLoading(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor) throws DataCacheException {
        // A DataCacheException here reaches the caller, unlike in loadLast.
        paCacheManager.subscribePointAndFigureCacheDayLoading(feedDescriptor, false);
    }
}
