/*
 * Holds the ask and the bid candle of one slot, each filled in separately by side. The setters
 * send ASK to the ask fields and every other side to the bid fields. The inherited single-value
 * view (getData, getFeedDescriptor) prefers the ask side. Once the ask descriptor is set, the item
 * is therefore typed and timed by the ask feed, and only the bid descriptor stands in before that.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.data;

import com.dalralix.api.ITimedData;
import com.dalralix.api.OfferSide;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHTFlowDataCreator;

/**
 * The ask and bid candles of one instrument, period and time.
 */
public class HistoricalTesterDataItemPair extends AbstractHistoricalTesterDataItem {
    private IFeedDescriptor askFeedDescriptor;
    private IFeedDescriptor bidFeedDescriptor;
    private ITimedData askData;
    private ITimedData bidData;

    public HistoricalTesterDataItemPair(IHTFlowDataCreator<ITimedData> creatorParent) {
        super(creatorParent);
    }

    /**
     * equals is called on the constant, so a null side does not throw; it is stored as bid, as any
     * non-ASK side is.
     */
    public void setFeedDescriptor(OfferSide side, IFeedDescriptor feedDescriptor) {
        if (OfferSide.ASK.equals(side)) {
            askFeedDescriptor = feedDescriptor;
        } else {
            bidFeedDescriptor = feedDescriptor;
        }
    }

    public void setData(OfferSide side, ITimedData data) {
        if (OfferSide.ASK.equals(side)) {
            askData = data;
        } else {
            bidData = data;
        }
    }

    public ITimedData getData(OfferSide side) {
        return OfferSide.ASK.equals(side) ? askData : bidData;
    }

    /**
     * Returns the bid candle for ASK and the ask candle for any other side, the mirror of
     * getData(side).
     */
    public ITimedData getOtherSideData(OfferSide side) {
        return OfferSide.ASK.equals(side) ? bidData : askData;
    }

    public ITimedData getAskData() {
        return askData;
    }

    public ITimedData getBidData() {
        return bidData;
    }

    public IFeedDescriptor getBidFeedDescriptor() {
        return bidFeedDescriptor;
    }

    /**
     * The ask side's.
     */
    @Override
    public ITimedData getData() {
        return askData;
    }

    /**
     * The ask side's descriptor, or the bid side's while the ask candle has not come.
     */
    @Override
    public IFeedDescriptor getFeedDescriptor() {
        return askFeedDescriptor != null ? askFeedDescriptor : bidFeedDescriptor;
    }

    @Override
    public String toString() {
        return "pair " + getFeedDescriptor() + " ask " + askData + " bid " + bidData;
    }
}
