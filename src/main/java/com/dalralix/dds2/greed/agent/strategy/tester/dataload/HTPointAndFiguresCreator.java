/*
 * Gives the shared price aggregation loader what it needs for point and figure bars: a
 * FlowPointAndFigureCreator, a lookup of the closest bar before a time, and candle handling that
 * feeds each candle to the creator and fires the bars it completes.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf.PALoadClosestPointAndFigureAction;
import com.dalralix.charts.data.datacache.pnf.FlowPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.ISessionCreator;

import java.util.ArrayList;
import java.util.List;

public class HTPointAndFiguresCreator extends AbstractHTPriceAggregationDataCreator<IPointAndFigure, ITailoredFeedDescriptor<IPointAndFigure>, IPointAndFigureLiveFeedListener> {

    public HTPointAndFiguresCreator(IFeedDataProvider feedDataProvider, ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, 
            ICustomTicksLoadingDescriptor ticksLoadingDescriptor, long from, long to) {
        super(feedDataProvider, feedDescriptor, ticksLoadingDescriptor, from, to);
    }

    @Override
    protected PointAndFigureData loadClosestBarBeforeTime(long time) throws DataCacheException {
        List<IPointAndFigure> resultList = new ArrayList<IPointAndFigure>();
        IPointAndFigureLiveFeedListener listener = new IPointAndFigureLiveFeedListener() {
            
            @Override
            public void newPriceData(IPointAndFigure pointAndFigure) {
                resultList.add(pointAndFigure);
            }
        };
        PALoadClosestPointAndFigureAction loadClosestAction = new PALoadClosestPointAndFigureAction(feedDataProvider.getPACacheManager(), 
                feedDescriptor, time, true, true, 5, listener,
                new PercentLoadingProgressListenerImpl(new LoadingProgressAdapter() {
                    @Override
                    public boolean stopJob() {
                        return isLoadingStopped();
                    }
                }), false);
        loadClosestAction.run();
        if (!resultList.isEmpty()) {
            return (PointAndFigureData) resultList.get(0);
        }
        return null;
    }

    @Override
    protected IPriceAggregationCreator<IPointAndFigure, TickData, IPointAndFigureLiveFeedListener, ITailoredFeedDescriptor<IPointAndFigure>> 
    createFlowCreator(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor) {
        // Each call returns a new FlowPointAndFigureCreator for the given descriptor.
        return new FlowPointAndFigureCreator(feedDescriptor);
    }

    @Override
    protected void analyseCandle(CandleData candle) {
        ((ISessionCreator)flowCreator).analyse(candle);
        // Firing after every candle passes on bars completed by that candle right away.
        flowCreator.fireNewlyCreatedBars();
    }

}
