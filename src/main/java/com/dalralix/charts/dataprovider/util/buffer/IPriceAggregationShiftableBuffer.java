package com.dalralix.charts.dataprovider.util.buffer;

import com.dalralix.api.feed.IPriceAggregationBar;

/**
 * A buffer of bars that cover a time span from getTime() to getEndTime(), so a time can fall
 * inside a bar rather than only on its start.
 */
public interface IPriceAggregationShiftableBuffer<D extends IPriceAggregationBar> extends ITimedDataShiftableBuffer<D> {
    /**
     * Returns an index of a data for a <code>time</code> with a preferred offset
     * to the right or the left. This method finds an approximate bar index
     * using {@link #getApproximateTimeIndex(long)}; if the <code>time</code> lies
     * after the end of that bar and the offset to the right is preferred, or
     * before its start and the offset to the left is preferred, the adjacent
     * index is returned when it is within the buffer data bounds.
     * @param time a time of an interest
     * @param preferredOffsetToRight <code>true</code> to prefer the following bar, <code>false</code> for the previous
     * @return an index for the passed <code>time</code> or -1 if none is found
     */
    public int getTimeIndexWithPreferredOffset(long time, boolean preferredOffsetToRight);
}
