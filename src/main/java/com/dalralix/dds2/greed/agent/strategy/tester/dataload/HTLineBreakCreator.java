/*
 * Builds line break bars by handing candles to a FlowLineBreakCreator, first seeding it with the
 * last line break before requiredFrom. The bar found by the closest-bar lookup is either cut to
 * end at requiredFrom - 2 or, when it starts inside the test interval, replaced by the bar found
 * before requiredFrom - 3. The bars the creator needs for that bar are then installed, followed by
 * the bar itself.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.nlinebreak.FlowLineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline.PALoadClosestLineBreakAction;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.ISessionCreator;

import java.util.ArrayList;
import java.util.List;

public class HTLineBreakCreator extends AbstractHTPriceAggregationDataCreator<ILineBreak, ITailoredFeedDescriptor<ILineBreak>, ILineBreakLiveFeedListener> {
    
    public HTLineBreakCreator(IFeedDataProvider feedDataProvider, ITailoredFeedDescriptor<ILineBreak> feedDescriptor, 
            ICustomTicksLoadingDescriptor ticksLoadingDescriptor, long from, long to) {
        super(feedDataProvider, feedDescriptor, ticksLoadingDescriptor, from, to);
    }
    
    @Override
    protected void updateCreatorWithLastBar() {
        if (flowCreator != null) {
            LineBreakData lastBarBefore = null;
            // get and setup the last line break before the start of the test interval
            try {
                lastBarBefore = loadClosestBarBeforeTime(requiredFrom);
                if (lastBarBefore != null) {
                    // cut a bar reaching into the test interval, or step back to the previous bar if it starts inside it
                    if (lastBarBefore.getEndTime() >= requiredFrom && (requiredFrom - 2) > lastBarBefore.getTime()) {
                        lastBarBefore.setEndTime(requiredFrom - 2);
                    } else if (requiredFrom <= lastBarBefore.getTime()) {
                        lastBarBefore = loadClosestBarBeforeTime(requiredFrom - 3);
                    }
                }
            } catch (DataCacheException e1) {
                // On failure the bar found so far, possibly null, is still used below.
                LOGGER.error("Could't update HT creator with previous/current bar!", e1);
            }
            if (lastBarBefore != null) {
                ILineBreak[] lastBars = null;
                try {
                    // Looked up by the bar's start time; a failure here is logged and leaves
                    // lastBars null.
                    lastBars = feedDataProvider.getPriceAggregationDataProvider().loadLineBreaksForCreator(feedDescriptor, lastBarBefore.getTime());
                } catch (DataCacheException e) {
                    LOGGER.error(e.getMessage(), e);
                }
                // The loaded history is installed first, then the single bar, which is installed
                // even when the history could not be loaded.
                if (lastBars != null) {
                    ((LineBreakCreator) flowCreator).setupLastData(lastBars);
                }
                flowCreator.setupLastData(lastBarBefore);
            }
        }
    }
    
    @Override
    protected LineBreakData loadClosestBarBeforeTime(long time) throws DataCacheException {
        List<ILineBreak> resultList = new ArrayList<ILineBreak>();
        ILineBreakLiveFeedListener listener = new ILineBreakLiveFeedListener() {
            
            @Override
            public void newPriceData(ILineBreak nLineBreakData) {
                resultList.add(nLineBreakData); 
            }
        };
        PALoadClosestLineBreakAction loadClosestAction = new PALoadClosestLineBreakAction(
                feedDataProvider.getPACacheManager(), feedDescriptor, time, true, 5, listener,
                new PercentLoadingProgressListenerImpl(new LoadingProgressAdapter() {
                    @Override
                    public boolean stopJob() {
                        return isLoadingStopped();
                    }
                }), false);
        loadClosestAction.run();
        if (!resultList.isEmpty()) {
            return (LineBreakData) resultList.get(0);
        }
        return null;
    }
    
    @Override
    protected IPriceAggregationCreator<ILineBreak, TickData, ILineBreakLiveFeedListener, ITailoredFeedDescriptor<ILineBreak>> 
        createFlowCreator(ITailoredFeedDescriptor<ILineBreak> feedDescriptor) {
        // Each call returns a new FlowLineBreakCreator for the given descriptor.
        return new FlowLineBreakCreator(feedDescriptor);
    }

    @Override
    protected void analyseCandle(CandleData candle) {
        ((ISessionCreator)flowCreator).analyse(candle);
        // Firing after every candle passes on bars completed by that candle right away.
        flowCreator.fireNewlyCreatedBars();
    }

}
