package com.dalralix.charts.data.datacache.wrapper;

/**
 * A time interval, both ends included.
 */
public class TimeInterval {
    private long start;
    private long end;

    public TimeInterval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * True when the intervals share at least one time.
     */
    public boolean intersects(TimeInterval other) {
        return start <= other.end && other.start <= end;
    }

    @Override
    public String toString() {
        return "[" + start + " - " + end + "]";
    }
}
