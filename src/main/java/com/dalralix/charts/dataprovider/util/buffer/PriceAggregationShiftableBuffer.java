/*
 * Looks up bars that span a start-to-end interval, assuming they are ordered by time. The binary
 * search matches a time against each bar's whole span, so a time inside a bar or in a gap between
 * bars still resolves to an index. The preferred-offset lookup then may step one bar right or left
 * from that result.
 */
package com.dalralix.charts.dataprovider.util.buffer;

import com.dalralix.api.feed.IPriceAggregationBar;

public class PriceAggregationShiftableBuffer<D extends IPriceAggregationBar> extends TimedDataShiftableBuffer<D> implements IPriceAggregationShiftableBuffer<D> {

    public PriceAggregationShiftableBuffer(int maxSize) {
        super(maxSize);
    }

    @Override
    public int getApproximateTimeIndex(long time) {

        int size = getSize();

        int first = 0;
        int upto = size;
        while (first < upto) {
            int mid = (first + upto) / 2;
            int next = mid + 1;
            int previous = mid - 1;

            D data = (D) getBuffer()[mid];
            D nextData = next >= 0 && next < size ? (D) getBuffer()[next] : null;
            D previousData = previous >= 0 && previous < size ? (D) getBuffer()[previous] : null;

            // Example with bars [0–9] and [20–29]. For time 15, mid is 1 and there is no next bar,
            // but the previous bar starts at 0 and 15 < 20, so index 0 is returned. Time 35 ends
            // the loop with -1, as does an empty buffer.
            if (data.getTime() <= time && time <= data.getEndTime()) {
                return mid;
            } else if (nextData != null && data.getEndTime() < time && time <= nextData.getEndTime()) {
                return next;
            } else if (previousData != null && previousData.getTime() <= time && time < data.getTime()) {
                return previous;
            } else if (time < data.getTime()) {
                // Search to left
                upto = mid;
            } else if (time <= data.getTime()) {
                return mid;
            } else {
                // Search to right
                first = mid + 1; 
            }
        }

        return -1;
    }

    @Override
    public int getTimeIndexWithPreferredOffset(long time, boolean preferredOffsetToRight) {
        int index = getApproximateTimeIndex(time);

        if (index >= 0) {
            D data = (D) getBuffer()[index];

            if (data.getTime() <= time && time <= data.getTime()) {
                return index;
            } else if (preferredOffsetToRight && data.getEndTime() < time && indexHitsDataBounds(index + 1)) {
                return index + 1;
            } else if (!preferredOffsetToRight && time < data.getTime() && indexHitsDataBounds(index - 1)) {
                return index - 1;
            } else {
                return index;
            }
        } else {
            return -1;
        }
    }

    /**
     * True when the index points to a filled slot, from 0 through the inherited lastIndex.
     */
    private boolean indexHitsDataBounds(int index) {
        boolean result = 0 <= index && index <= lastIndex;
        return result;
    }
}
