/*
 * Base of the tester's data items. It keeps the creator that produced an item and derives the
 * item's data type, and its tick and candle checks, from the feed descriptor that each subclass
 * supplies; the end time used for ordering comes from HistoricalTesterUtils.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.data;

import com.dalralix.api.DataType;
import com.dalralix.api.ITimedData;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHTFlowDataCreator;
import com.dalralix.dds2.greed.agent.strategy.tester.util.HistoricalTesterUtils;

/**
 * One item of the time-ordered tester data, with the creator that made it.
 */
public abstract class AbstractHistoricalTesterDataItem implements ITesterData {
    private final IHTFlowDataCreator<ITimedData> creatorParent;

    protected AbstractHistoricalTesterDataItem(IHTFlowDataCreator<ITimedData> creatorParent) {
        this.creatorParent = creatorParent;
    }

    @Override
    public IHTFlowDataCreator<ITimedData> getCreatorParent() {
        return creatorParent;
    }

    public abstract ITimedData getData();

    public abstract IFeedDescriptor getFeedDescriptor();

    /**
     * This check and the ones below depend on getFeedDescriptor, so the subclass must have a
     * descriptor by the time they are called.
     */
    @Override
    public DataType getDataType() {
        return getFeedDescriptor().getDataType();
    }

    @Override
    public boolean isTicks() {
        return getDataType() == DataType.TICKS;
    }

    @Override
    public boolean isCandles() {
        // Only TIME_PERIOD_AGGREGATION counts as candles; other aggregation types are neither
        // ticks nor candles.
        return getDataType() == DataType.TIME_PERIOD_AGGREGATION;
    }

    /**
     * The time the item's data ends, by which the items are ordered.
     */
    @Override
    public long getEndTime() {
        return HistoricalTesterUtils.getEndTime(this);
    }
}
