/*
 * Wraps one timed value. Its descriptor is not stored; it is read from the creator on every call,
 * so every item made by one creator reports that creator's feed.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.data;

import com.dalralix.api.ITimedData;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHTFlowDataCreator;

/**
 * A tick, a candle of one side or a price-aggregation bar.
 */
public class HistoricalTesterSingleDataItem extends AbstractHistoricalTesterDataItem {
    private final ITimedData data;

    public HistoricalTesterSingleDataItem(ITimedData data, IHTFlowDataCreator<ITimedData> creatorParent) {
        super(creatorParent);
        this.data = data;
    }

    @Override
    public ITimedData getData() {
        return data;
    }

    @Override
    public IFeedDescriptor getFeedDescriptor() {
        // Both this and toString go through the creator, so it must not be null.
        return getCreatorParent().getFeedDescriptor();
    }

    @Override
    public String toString() {
        return getFeedDescriptor() + " " + data;
    }
}
