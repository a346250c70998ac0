package com.dalralix.charts.dataprovider.util.buffer;

import com.dalralix.api.ITimedData;

import java.util.List;

/**
 * Adds time lookups to the shiftable buffer. Every search is a binary search, so elements must be
 * kept in ascending time order.
 */
public interface ITimedDataShiftableBuffer<D extends ITimedData> extends IShiftableBuffer<D> {
    /**
     * Inserts or replaces an element
     * @param data an element to insert or replace
     */
    public void replaceOrAddToEnd(D data);

    /**
     * Answers a question is there an element at the buffer with the <code>time</code>
     * @param time a time
     * @return return <code>true</code> if there is an element with <code>time</code> in the buffer otherwise
     * <code>false</code>
     */
    public boolean containsTime(long time);

    /**
     * @param time a time
     * @return <code>true</code> if the <code>time</code> is between first element time and last element time,
     * inclusive
     */
    public boolean isInBufferDataInterval(long time);

    /**
     * Returns the index of an element whose time equals the passed time exactly, or -1 if there is
     * none.
     */
    public int getStrictTimeIndex(long time);

    /**
     * Returns null when no element has exactly the passed time, and an empty list when that
     * element is the last one and is excluded.
     */
    public List<D> getAfterTime(long time, boolean includeDataWithPassedTime);

    /**
     * Same as getAfterTime with the element of the passed time included.
     */
    public List<D> getAfterTimeInclude(long time);

    /**
     * Returns the index of the element with the passed <code>time</code> or of an element next to it, found by
     * a binary search over the buffer.
     * @param time time of interest
     * @return index for <code>time</code>, an approximate index for a time, or -1 if none is found
     */
    public int getApproximateTimeIndex(long time);

    /**
     * Removes the passed <code>bar</code> from the buffer
     * @param bar an bar to remove
     * @return return <code>true</code> if there was a bar in the buffer with the same time as <code>bar</code>
     * otherwise <code>false</code>
     */
    public boolean remove(D bar);

    /**
     * Collects the times of all elements in the buffer into a primitive long array
     * @return an array of data times
     */
    public long[] getTimeData();
}
