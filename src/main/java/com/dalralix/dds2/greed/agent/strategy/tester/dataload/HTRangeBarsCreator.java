/*
 * Supplies range bars to the historical tester by filling in the price-aggregation creator base
 * class for the range bar type. The constructor passes its arguments on unchanged. The subclass
 * adds a factory for a flow creator that turns ticks into range bars, and a lookup that fetches
 * the closest stored bar before a given time. That lookup runs a cache action on the calling
 * thread and gathers its output through a listener into a local list. Candles are refused, so only
 * ticks are valid input here.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range.PALoadClosestPriceRangeAction;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.rangebar.FlowPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;

import java.util.ArrayList;
import java.util.List;

public class HTRangeBarsCreator extends AbstractHTPriceAggregationDataCreator<IRangeBar, ITailoredFeedDescriptor<IRangeBar>, IPriceRangeLiveFeedListener> {
    
    /**
     * All five arguments go straight to the superclass; nothing is checked or stored here.
     */
    public HTRangeBarsCreator(
            IFeedDataProvider feedDataProvider,
            ITailoredFeedDescriptor<IRangeBar> feedDescriptor,
            ICustomTicksLoadingDescriptor ticksLoadingDescriptor,
            long from,
            long to) {
        super(feedDataProvider, feedDescriptor, ticksLoadingDescriptor, from, to);
    }

    @Override
    protected  PriceRangeData loadClosestBarBeforeTime(long time) throws DataCacheException {
        // Filled by the listener below; it must be final (or effectively final) so the anonymous
        // class can capture it.
        final List<IRangeBar> resultList = new ArrayList<>();
        
        // Appends every bar it is handed, in delivery order, without filtering.
        IPriceRangeLiveFeedListener priceRangeListener = new IPriceRangeLiveFeedListener() {
            @Override
            public void newPriceData(IRangeBar priceRange) {
                resultList.add(priceRange);
            }
        };
        
        // Queries the provider's price-aggregation cache manager for this creator's descriptor at
        // the given time. The stop adapter reports isLoadingStopped() of this creator, so once
        // loading is stopped the action is told to end its job.
        PALoadClosestPriceRangeAction loadClosestAction = new PALoadClosestPriceRangeAction(feedDataProvider.getPACacheManager(),
                feedDescriptor,
                time,
                true,
                true,
                5,
                priceRangeListener,
                new PercentLoadingProgressListenerImpl(new LoadingProgressAdapter() {
                    @Override
                    public boolean stopJob() {
                        return HTRangeBarsCreator.this.isLoadingStopped();
                    }
                }),
                false);
        
        // run() is called directly on this thread, and the list is read only after it returns.
        loadClosestAction.run();
        
        // Only the first delivered bar is used and any later ones are dropped; null is returned
        // when the listener received nothing.
        if (!resultList.isEmpty()) {
            // The cast throws ClassCastException if the delivered IRangeBar is not a
            // PriceRangeData.
            return (PriceRangeData)resultList.get(0);
        }
        
        return null;
    }

    @Override
    protected IPriceAggregationCreator<IRangeBar, TickData, IPriceRangeLiveFeedListener, ITailoredFeedDescriptor<IRangeBar>> createFlowCreator(ITailoredFeedDescriptor<IRangeBar> feedDescriptor) {
        return new FlowPriceRangeCreator(feedDescriptor);
    }

    @Override
    protected void analyseCandle(CandleData candle) {
        // Any candle routed here fails with an exception, because range bars are built only from
        // ticks in this class.
        throw new IllegalArgumentException("This creator is not supposed to work with candles!");
    }
}
