/*
 * Supplies renko bars to the historical tester by filling in the price-aggregation creator base
 * class for the renko type. The closest-bar lookup gathers bars from a renko cache action through
 * a listener into a local list and returns the first one. The factory method builds a tick-fed
 * renko flow creator. Unlike the range bar and tick bar creators, this one accepts candles: it
 * hands each candle to the inherited flow creator and then fires whatever bars that produced.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.nisonrenko.FlowRenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PALoadClosestRenkoAction;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.ISessionCreator;

import java.util.ArrayList;
import java.util.List;

public class HTRenkosCreator extends AbstractHTPriceAggregationDataCreator<IRenkoBar, ITailoredFeedDescriptor<IRenkoBar>, IRenkoLiveFeedListener> {
    
    /**
     * All five arguments go straight to the superclass; nothing is checked here.
     */
    public HTRenkosCreator(
            IFeedDataProvider feedDataProvider,
            ITailoredFeedDescriptor<IRenkoBar> feedDescriptor,
            ICustomTicksLoadingDescriptor ticksLoadingDescriptor,
            long from,
            long to) {
        super(feedDataProvider, feedDescriptor, ticksLoadingDescriptor, from, to);
    }

    @Override
    protected  RenkoData loadClosestBarBeforeTime(long time) throws DataCacheException {
        // Captured by the anonymous listener, so it must stay final (or effectively final).
        final List<IRenkoBar> resultList = new ArrayList<>();
        
        // Collects every delivered renko in arrival order.
        IRenkoLiveFeedListener renkoListener = new IRenkoLiveFeedListener() {
            @Override
            public void newPriceData(IRenkoBar renko) {
                resultList.add(renko);
            }
        };
        
        // Uses the provider's price-aggregation cache manager with this descriptor and time. The
        // stop check is bound to isLoadingStopped() of this creator, so stopping the creator also
        // cancels the lookup.
        PALoadClosestRenkoAction loadClosestAction = new PALoadClosestRenkoAction(feedDataProvider.getPACacheManager(),
                feedDescriptor,
                time,
                true,
                true,
                5,
                renkoListener,
                new PercentLoadingProgressListenerImpl(new LoadingProgressAdapter() {
                    @Override
                    public boolean stopJob() {
                        return HTRenkosCreator.this.isLoadingStopped();
                    }
                }),
                false);
        
        // The action runs on the calling thread; its results are read from the list only after it
        // completes.
        loadClosestAction.run();
        
        // Returns the first delivered renko, or null when none arrived; later entries are ignored.
        if (!resultList.isEmpty()) {
            // Throws ClassCastException if the delivered IRenkoBar is not a RenkoData.
            return (RenkoData)resultList.get(0);
        }
        
        return null;
    }

    @Override
    protected IPriceAggregationCreator<IRenkoBar, TickData, IRenkoLiveFeedListener, ITailoredFeedDescriptor<IRenkoBar>> createFlowCreator(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor) {
        return new FlowRenkoCreator(feedDescriptor);
    }

    @Override
    protected void analyseCandle(CandleData candle) {
        ((ISessionCreator) flowCreator).analyse(candle);
        // Bars built by analyse are pushed out only by this call, so it must follow analyse for
        // each candle.
        flowCreator.fireNewlyCreatedBars();
    }
}
