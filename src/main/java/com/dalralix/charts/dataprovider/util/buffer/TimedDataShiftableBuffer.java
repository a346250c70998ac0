/*
 * Adds time-based lookups to the shiftable buffer, assuming elements are stored in ascending time
 * order. Exact and approximate binary searches locate indexes, and the tail queries, containsTime
 * and remove build on the exact search. replaceOrAddToEnd replaces the tail element when its time
 * repeats, and a cached array of times is rebuilt on demand from the elements.
 */
package com.dalralix.charts.dataprovider.util.buffer;

import com.dalralix.api.ITimedData;

import java.util.ArrayList;
import java.util.List;

public class TimedDataShiftableBuffer<D extends ITimedData> extends ShiftableBuffer<D> implements ITimedDataShiftableBuffer<D> {

    private long[] timeData;

    public TimedDataShiftableBuffer(int maxSize) {
        super(maxSize);
    }

    @Override
    public boolean containsTime(long time) {
        int index = getStrictTimeIndex(time);

        return index > -1;
    }

    /**
     * Plain binary search for an element whose time equals time exactly. It returns -1 for an
     * empty buffer or when no element has that time.
     */
    @Override
    public int getStrictTimeIndex(long time) {
        int size = getSize();
        if (size <= 0) {
            return -1;
        }
        int first = 0;
        int upto = size;


        while (first < upto) {
            int mid = (first + upto) / 2;

            D data = (D) getBuffer()[mid];
            if (data.getTime() == time) {
                return mid;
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

    /**
     * With times 10, 20, 30: time 20 not inclusive yields [30], and time 30 not inclusive yields
     * an empty list. Time 25 yields null because the exact search fails.
     */
    @Override
    public List<D> getAfterTime(long time, boolean includeDataWithPassedTime) {
        int index = getStrictTimeIndex(time);

        if (index > -1) {
            List<D> result = new ArrayList<>();

            index = includeDataWithPassedTime ? index : index + 1;
            if (index > lastIndex) {
                // we don't have data after the time
                return result; // we have no data to add
            }

            for (int i = index; i < getSize(); i++) {
                D data = (D) getBuffer()[i];
                result.add(data);
            }
            return result;
        }

        return null;
    }

    /**
     * Returns the index of the element equal to time, or of the latest element before it when time
     * falls between two elements. With times 10, 20, 30, time 25 gives 1 and time 30 gives 2.
     * Times 5 and 35 give -1, because the search narrows to a bound and the loop ends.
     */
    @Override
    public int getApproximateTimeIndex(long time) {
        if (isEmpty()) {
            return -1;
        }

        int size = getSize();

        // A single non-matching element falls through to the loop, which does not run because left
        // equals right, giving -1.
        if (size == 1) {
            D data = (D) getBuffer()[0];
            if (data.getTime() == time) {
                return 0;
            }
        }

        int left = 0;
        int right = getLastIndex();

        while (left < right) {
            int mid = (left + right) >>> 1;
            int next = mid + 1;
            int previous = mid - 1;

            D data = (D) getBuffer()[mid];
            D nextData = next >= 0 && next < size ? (D) getBuffer()[next] : null;
            D previousData = previous >= 0 && previous < size ? (D) getBuffer()[previous] : null;
            if (data.getTime() == time || nextData != null && data.getTime() < time && time < nextData.getTime()) {
                return mid;
            } else if (nextData != null && time == nextData.getTime()) {
                return next;
            } else if (previousData != null && previousData.getTime() <= time && time < data.getTime()) {
                return previous;
            } else if (time < data.getTime()) {
                // Search to left
                right = mid;
            } else if (time <= data.getTime()) {
                return mid;
            } else {
                // Search to right
                left = mid + 1;
            }
        }

        return -1;
    }

    /**
     * An element with the same time as the last one replaces it in place. Any other time, or an
     * empty buffer, appends instead, and in a full buffer that shifts out the first element.
     */
    @Override
    public void replaceOrAddToEnd(D data) {
        D last = getLast();

        if (last == null) {
            addToEnd(data);
        } else if (last.getTime() == data.getTime()) {
            set(data, lastIndex);
        } else {
            addToEnd(data);
        }
    }

    @Override
    public List<D> getAfterTimeInclude(long time) {
        int index = getStrictTimeIndex(time);

        if (index > -1) {
            List<D> result = new ArrayList<>();

            for (int i = index; i < getSize(); i++) {
                D data = (D) getBuffer()[i];
                result.add(data);
            }
            return result;
        }

        return null;
    }

    @Override
    public boolean remove(D bar) {
        if (bar == null) {
            return false;
        }

        // Elements are matched by time only, not by identity.
        int index = getStrictTimeIndex(bar.getTime());
        if (index < 0) {
            return false;
        }

        // we need to shift elements to the left in order to dispose last element and decrement lastIndex
        if (index == lastIndex) {
            // no need to shift, the last element should go away
        } else {
            // Moves the elements after index one slot to the left, closing the gap before the size
            // shrinks.
            System.arraycopy(getBuffer(), index + 1, getBuffer(), index, lastIndex - index); // lastIndex can't be -1 here
        }
        lastIndex--;

        return true;
    }

    @Override
    public boolean isInBufferDataInterval(long time) {
        if (isEmpty()) {
            return false;
        }

        long from = getFirst().getTime();
        long to = getLast().getTime();

        boolean result = from <= time && time <= to;

        return result;
    }

    /**
     * Returns the same cached array while the size and the first and last times are unchanged;
     * otherwise it fills a new one from every element.
     */
    @Override
    public long[] getTimeData() {
        int size = getSize();

        if (timeData == null
                || timeData.length != size
                || size > 0 && (timeData[0] != get(0).getTime() || timeData[size - 1] != get(size - 1 ).getTime())) {
            // create
            timeData = new long[size];
            for (int i = 0; i < timeData.length; i++) {
                timeData[i] = get(i).getTime();
            }
        }

        return timeData;
    }
}
