/*
 * Kagi variant of AbstractIBGHelper. It plugs Kagi types into the inherited hooks: a flow creator,
 * a listener that forwards forming lines through fireInProgressFormed, a listener that stores
 * finished lines, and the daily Kagi cache subscription. loadLast stands apart from that live
 * path: it runs one PALoadInProgressKagiAction on the caller's thread and returns what its
 * collecting listener kept.
 */
package com.dalralix.charts.data.datacache.intraperiod.ibgh;

import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.intraperiod.IntraperiodBarsGenerator;
import com.dalralix.charts.data.datacache.intraperiod.listener.LastKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.FlowKagiCreator;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.KagiCreator;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.kagi.KagiLiveFeedAdapter;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.intra.PALoadInProgressKagiAction;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.IPriceAggregationDataProvider;

/**
 * Kagi helper: sends in-progress lines to listeners as clones and completed lines to the cache
 * manager.
 */
public class KagiIBGHelper extends AbstractIBGHelper<IKagi, IKagiLiveFeedListener, ITailoredFeedDescriptor<IKagi>, KagiCreator> {

    public KagiIBGHelper(IPACacheManager paCacheManager,
            IPriceAggregationDataProvider priceAggregationDataProvider,
            IntraperiodBarsGenerator intraperiodBarsGenerator) {
        // All three dependencies go straight to the superclass, which holds the cache manager and
        // logger used below.
        super(paCacheManager, priceAggregationDataProvider, intraperiodBarsGenerator);
    }

    @Override
    protected KagiCreator createFlowCreator(ITailoredFeedDescriptor<IKagi> feedDescriptor) {
        // A new FlowKagiCreator is built on each call; nothing here keeps or shares it.
        return new FlowKagiCreator(feedDescriptor);
    }

    @Override
    protected IKagiLiveFeedListener createListenerAdapter(final ITailoredFeedDescriptor<IKagi> feedDescriptor) {
        return new KagiLiveFeedAdapter() {
            @Override
            public void newPriceData(IKagi line) {
                // The cast means a line that is not a KagiData fails with ClassCastException
                // before anything is fired.
                fireInProgressFormed(feedDescriptor, AbstractIBGHelper.createClone((KagiData) line));
            }
        };
    }

    @Override
    protected IKagiLiveFeedListener createListenerForCompleted(final ITailoredFeedDescriptor<IKagi> feedDescriptor) {
        return new IKagiLiveFeedListener() {
            @Override
            public void newPriceData(IKagi bar) {
                // Unlike the in-progress path, the finished line is stored as received, with no
                // createClone, under the descriptor captured from the call.
                paCacheManager.addCompletedIntradayBar(feedDescriptor, bar);
            }
        };
    }

    /**
     * Runs the load on the calling thread; null when no line arrived.
     */
    @Override
    public KagiData loadLast(ITailoredFeedDescriptor<IKagi> feedDescriptor, IPercentLoadingProgressListener percentLoadingProgressListener,
            LoadingStatistics statistics) {
        LastKagiLiveFeedListener listener = new LastKagiLiveFeedListener();
        // A DataCacheException from building or running the action is only logged, so the method
        // still returns whatever line the listener caught before the failure, or null.
        try {
            PALoadInProgressKagiAction action = new PALoadInProgressKagiAction(paCacheManager, feedDescriptor, 5, listener, percentLoadingProgressListener);
            action.setStatistics(statistics);
            action.run();
        } catch (DataCacheException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return (KagiData) listener.getLastData();
    }

    @Override
    protected void subscribeCacheDayLoading(ITailoredFeedDescriptor<IKagi> feedDescriptor) throws DataCacheException {
        // A DataCacheException here reaches the caller, unlike in loadLast.
        paCacheManager.subscribeKagiCacheDayLoading(feedDescriptor, false);
    }
}
