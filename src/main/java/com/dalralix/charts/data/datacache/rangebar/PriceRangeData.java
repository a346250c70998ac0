/*
 * A range bar that holds the shared open, close, low, high and volume fields. Its binary form uses
 * the general encoding and ignores the file start time, so its length for each version equals the
 * base class's.
 */
package com.dalralix.charts.data.datacache.rangebar;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;

/**
 * A range bar; its fields and binary form are the general ones.
 */
public class PriceRangeData extends AbstractPriceAggregationData implements IRangeBar {

    public PriceRangeData() {
        super();
    }

    public PriceRangeData(long time, long endTime, double open, double close, double low, double high, double vol,
            long formedElementsCount) {
        super(time, endTime, open, close, low, high, vol, formedElementsCount);
    }

    @Override
    public PriceRangeData clone() {
        return (PriceRangeData) super.clone();
    }

    @Override
    public void fromBytes(int version, long fileStartTime, double pipValue, byte[] bytes, int off) {
        // fileStartTime is unused; bar times come from the general format alone.
        fromBytesGeneral(version, pipValue, bytes, off);
    }

    @Override
    public void toBytes(int version, long fileStartTime, double pipValue, byte[] buff, int off) {
        toBytesGeneral(version, pipValue, buff, off);
    }

    public static int getLength(int version) {
        return AbstractPriceAggregationData.getLength(version);
    }
}
