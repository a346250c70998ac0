/*
 * Adds the preferred-offset lookup to the synchronized timed-data wrapper by wrapping a
 * price-aggregation buffer and delegating under the same monitor as the inherited methods.
 */
package com.dalralix.charts.dataprovider.util.buffer;

import com.dalralix.api.feed.IPriceAggregationBar;

public class SynchronizedPriceAggregationShiftableBuffer<D extends IPriceAggregationBar>
        extends SynchronizedTimedDataShiftableBuffer<D>
        implements IPriceAggregationShiftableBuffer<D> {

    public SynchronizedPriceAggregationShiftableBuffer(int maxSize) {
        super(new PriceAggregationShiftableBuffer<>(maxSize));
    }

    @Override
    IPriceAggregationShiftableBuffer<D> getBuffer() {
        // The cast holds because the only constructor passes a PriceAggregationShiftableBuffer to
        // the parent.
        return (IPriceAggregationShiftableBuffer<D>) super.getBuffer();
    }

    @Override
    public synchronized int getTimeIndexWithPreferredOffset(long time, boolean preferredOffsetToRight) {
        return getBuffer().getTimeIndexWithPreferredOffset(time, preferredOffsetToRight);
    }
}
