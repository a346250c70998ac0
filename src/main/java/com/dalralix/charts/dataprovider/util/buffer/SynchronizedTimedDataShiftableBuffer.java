/*
 * Extends the synchronized wrapper with the time-based queries, each synchronized on the same
 * wrapper instance as the inherited methods, so time lookups and mutations do not interleave on
 * one buffer. By default it wraps a TimedDataShiftableBuffer, and the package-private constructor
 * lets the price-aggregation subclass supply its own.
 */
package com.dalralix.charts.dataprovider.util.buffer;

import com.dalralix.api.ITimedData;

import java.util.List;

public class SynchronizedTimedDataShiftableBuffer<D extends ITimedData> extends SynchronizedShiftableBuffer<D>
        implements ITimedDataShiftableBuffer<D> {

    public SynchronizedTimedDataShiftableBuffer(int maxSize) {
        super(new TimedDataShiftableBuffer<D>(maxSize));
    }

    SynchronizedTimedDataShiftableBuffer(ITimedDataShiftableBuffer<D> buffer) {
        super(buffer);
    }

    @Override
    ITimedDataShiftableBuffer<D> getBuffer() {
        // The cast holds because both constructors pass only an ITimedDataShiftableBuffer to the
        // parent.
        return (ITimedDataShiftableBuffer<D>) super.getBuffer();
    }

    @Override
    public synchronized boolean containsTime(long time) {
        return getBuffer().containsTime(time);
    }

    @Override
    public synchronized boolean isInBufferDataInterval(long time) {
        return getBuffer().isInBufferDataInterval(time);
    }

    @Override
    public synchronized int getStrictTimeIndex(long time) {
        return getBuffer().getStrictTimeIndex(time);
    }

    /**
     * The list is built by the inner buffer under the lock, and it holds the buffer's own element
     * references.
     */
    @Override
    public synchronized List<D> getAfterTime(long time, boolean includeDataWithPassedTime) {
        return getBuffer().getAfterTime(time, includeDataWithPassedTime);
    }

    @Override
    public synchronized List<D> getAfterTimeInclude(long time) {
        return getBuffer().getAfterTimeInclude(time);
    }

    @Override
    public synchronized int getApproximateTimeIndex(long time) {
        return getBuffer().getApproximateTimeIndex(time);
    }

    @Override
    public synchronized void replaceOrAddToEnd(D data) {
        getBuffer().replaceOrAddToEnd(data);
    }

    @Override
    public synchronized boolean remove(D bar) {
        return getBuffer().remove(bar);
    }

    @Override
    public synchronized long[] getTimeData() {
        return getBuffer().getTimeData();
    }
}
