/*
 * Builds Kagi bars by handing candles to a FlowKagiCreator and seeding it with the last Kagi bar
 * before requiredFrom. updateCreatorWithLastBar finds that bar with a closest-bar load, steps back
 * one bar when it begins inside the test interval, loads the bars the creator needs around it,
 * trims the newest one so it ends before requiredFrom, and installs them. Errors while loading are
 * logged and setup continues with whatever was found.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.kagi.FlowKagiCreator;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.KagiCreator;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi.PALoadClosestKagiAction;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.ISessionCreator;

import java.util.ArrayList;
import java.util.List;

public class HTKagiCreator extends AbstractHTPriceAggregationDataCreator<IKagi, ITailoredFeedDescriptor<IKagi>,
IKagiLiveFeedListener> {

    public HTKagiCreator(IFeedDataProvider feedDataProvider, ITailoredFeedDescriptor<IKagi> feedDescriptor,
            ICustomTicksLoadingDescriptor ticksLoadingDescriptor, long from, long to) {
        super(feedDataProvider, feedDescriptor, ticksLoadingDescriptor, from, to);
    }

    @Override
    protected void updateCreatorWithLastBar() {
        if (flowCreator != null) {
            // Stays null when nothing is found or the lookup throws, in which case the creator is
            // left unseeded.
            KagiData lastBarBefore = null;

            try {
                lastBarBefore = loadClosestBarBeforeTime(requiredFrom);

                // the bar reaches into the test interval and starts at its beginning - take the one before it
                if (lastBarBefore != null) {
                    // Here requiredFrom - 1 < start means the bar starts at or after requiredFrom;
                    // e.g. requiredFrom 1000 with a bar 1000 to 1200 triggers a new lookup before
                    // 999.
                    if (lastBarBefore.getEndTime() >= requiredFrom && (requiredFrom - 1) < lastBarBefore.getTime()) {
                        lastBarBefore = loadClosestBarBeforeTime(lastBarBefore.getTime() - 1);
                    }
                }
            } catch (DataCacheException e1) {
                LOGGER.error("Could't update HT creator with previous/current bar!", e1);
            }

            if (lastBarBefore != null) {
                IKagi[] lastBars = null;

                try {
                    lastBars = feedDataProvider.getPriceAggregationDataProvider().loadKagiForCreator(feedDescriptor, lastBarBefore);

                    if (lastBars != null) {
                        // One bar is installed trimmed; with two, the first is installed as is and
                        // the second trimmed; any other length installs nothing. A null array
                        // falls back to the located bar itself.
                        if (lastBars.length == 1) {
                            flowCreator.setupLastData(prepareBarForHTCreatorSetup((KagiData) lastBars[0], requiredFrom));
                        } else if (lastBars.length == 2) {
                            ((KagiCreator) flowCreator).setupLastData(lastBars[0], prepareBarForHTCreatorSetup((KagiData) lastBars[1], requiredFrom));
                        }
                    } else {
                        flowCreator.setupLastData(prepareBarForHTCreatorSetup(lastBarBefore, requiredFrom));
                    }
                } catch (DataCacheException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        }
    }

    /*
     * Cuts the end of a bar reaching past maxTime to maxTime - 1.
     */
    private KagiData prepareBarForHTCreatorSetup(KagiData bar, long maxTime) {
        // Trims only when the bar starts before maxTime - 1; e.g. maxTime 1000 and a bar 900 to
        // 1100 gets end 999, while a bar starting at 999 is left unchanged.
        if (bar != null && bar.getEndTime() >= maxTime && (maxTime - 1) > bar.getTime()) {
            bar.setEndTime(maxTime - 1);
        }
        return bar;
    }

    @Override
    protected KagiData loadClosestBarBeforeTime(long time) throws DataCacheException {
        // The action is run directly on this thread, so the listener has filled the list once run
        // returns; the first collected bar is returned, or null when none arrived. The load stops
        // when loading is stopped.
        List<IKagi> resultList = new ArrayList<IKagi>();
        IKagiLiveFeedListener listener = new IKagiLiveFeedListener() {

            @Override
            public void newPriceData(IKagi kagiData) {
                resultList.add(kagiData); 
            }
        };
        PALoadClosestKagiAction loadClosestAction = new PALoadClosestKagiAction(
                feedDataProvider.getPACacheManager(), feedDescriptor, time, true, 5, listener, new PercentLoadingProgressListenerImpl(
                        new LoadingProgressAdapter() {
                            @Override
                            public boolean stopJob() {
                                return isLoadingStopped();
                            }
                        }), false);
        loadClosestAction.run();
        if (!resultList.isEmpty()) {
            return (KagiData) resultList.get(0);
        }
        return null;
    }

    @Override
    protected IPriceAggregationCreator<IKagi, TickData, IKagiLiveFeedListener, ITailoredFeedDescriptor<IKagi>> createFlowCreator(
            ITailoredFeedDescriptor<IKagi> feedDescriptor) {
        // Each call returns a new FlowKagiCreator for the given descriptor.
        return new FlowKagiCreator(feedDescriptor);
    }

    @Override
    protected void analyseCandle(CandleData candle) {
        ((ISessionCreator) flowCreator).analyse(candle);
        // Firing after every candle passes on bars completed by that candle right away.
        flowCreator.fireNewlyCreatedBars();
    }

}
