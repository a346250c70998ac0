/*
 * Passes raw ticks through to the historical tester unchanged, appending each analysed tick to the
 * inherited loadedData. The last analysed bar is simply the last analysed tick. Candles are
 * refused with an exception.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.TickData;

public class HTTicksCreator extends AbstractHTFlowDataCreator<TickData> {

    public HTTicksCreator(
            IFeedDataProvider feedDataProvider,
            IFeedDescriptor feedDescriptor,
            long from,
            long to) {
        super(feedDataProvider, feedDescriptor, from, to);
    }

    @Override
    protected void analyseTick(TickData tick) {
        // No aggregation: every tick is queued as it arrives, so each input gives exactly one
        // output item.
        loadedData.add(tick);
    }

    @Override
    protected void analyseCandle(CandleData candle) {
        throw new IllegalArgumentException("This creator is not supposed to work with candles!");
    }

    @Override
    protected TickData getLastAnalysedBar() {
        // Returns the inherited lastAnalysedTick; this method does not set it.
        return lastAnalysedTick;
    }
}
