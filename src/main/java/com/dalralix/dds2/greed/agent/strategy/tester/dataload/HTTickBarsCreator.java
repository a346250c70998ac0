/*
 * Supplies tick bars to the historical tester by filling in the price-aggregation creator base
 * class for the tick bar type. To find the closest stored bar before a time, it runs a tick bar
 * cache action on the calling thread, collects what the action delivers into a list through a
 * listener, and returns the first entry. Bars themselves come from a tick-fed flow creator built
 * per descriptor. Candles are refused.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar.PALoadClosestTickBarAction;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.tickbar.FlowTickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;

import java.util.ArrayList;
import java.util.List;

public class HTTickBarsCreator extends AbstractHTPriceAggregationDataCreator<ITickBar, ITailoredFeedDescriptor<ITickBar>, ITickBarLiveFeedListener> {
    
    /**
     * The arguments are handed to the superclass as they are.
     */
    public HTTickBarsCreator(
            IFeedDataProvider feedDataProvider,
            ITailoredFeedDescriptor<ITickBar> feedDescriptor,
            ICustomTicksLoadingDescriptor ticksLoadingDescriptor,
            long from,
            long to) {
        super(feedDataProvider, feedDescriptor, ticksLoadingDescriptor, from, to);
    }

    @Override
    protected  TickBarData loadClosestBarBeforeTime(long time) throws DataCacheException {
        // Must be effectively final to be captured by the listener below.
        final List<ITickBar> resultList = new ArrayList<>();
        
        // Adds each delivered tick bar to the list, keeping arrival order.
        ITickBarLiveFeedListener tickBarListener = new ITickBarLiveFeedListener() {
            @Override
            public void newPriceData(ITickBar tickBar) {
                resultList.add(tickBar);
            }
        };
        
        // Reads through the provider's price-aggregation cache manager for this descriptor and
        // time. The stop adapter mirrors isLoadingStopped() of this creator, which lets a stopped
        // creator end the load early.
        PALoadClosestTickBarAction loadClosestAction = new PALoadClosestTickBarAction(feedDataProvider.getPACacheManager(),
                feedDescriptor,
                time,
                true,
                true,
                5,
                tickBarListener,
                new PercentLoadingProgressListenerImpl(new LoadingProgressAdapter() {
                    @Override
                    public boolean stopJob() {
                        return HTTickBarsCreator.this.isLoadingStopped();
                    }
                }),
                false);
        
        // Called synchronously; the list is inspected after it returns.
        loadClosestAction.run();
        
        // The first bar wins and the rest are discarded; an empty list yields null.
        if (!resultList.isEmpty()) {
            // A delivered ITickBar that is not a TickBarData makes this cast throw
            // ClassCastException.
            return (TickBarData)resultList.get(0);
        }
        
        return null;
    }

    @Override
    protected IPriceAggregationCreator<ITickBar, TickData, ITickBarLiveFeedListener, ITailoredFeedDescriptor<ITickBar>> createFlowCreator(ITailoredFeedDescriptor<ITickBar> feedDescriptor) {
        return new FlowTickBarCreator(feedDescriptor);
    }

    @Override
    protected void analyseCandle(CandleData candle) {
        // Tick bars are built from ticks only, so any candle routed here fails.
        throw new IllegalArgumentException("This creator is not supposed to work with candles!");
    }
}
