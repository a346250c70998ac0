package com.dalralix.charts.data.datacache.wrapper;

import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.DataCacheUtils;

/**
 * A time interval in milliseconds, both ends included.
 */
public class TimeInterval implements ITimeInterval {
    private long start;
    private long end;
    /**
     * Null while not known.
     */
    private Boolean summerTime;

    /**
     * An interval not set yet: both ends at Long.MIN_VALUE.
     */
    public TimeInterval() {
        // isInInterval is true here only for Long.MIN_VALUE itself.
        this(Long.MIN_VALUE, Long.MIN_VALUE);
    }

    public TimeInterval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public void setStart(long start) {
        this.start = start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    @Override
    public void setEnd(long end) {
        this.end = end;
    }

    @Override
    public boolean isInInterval(long time) {
        return start <= time && time <= end;
    }

    @Override
    public boolean intersects(ITimeInterval other) {
        // Both ends are included, so [0 - 10] and [10 - 20] intersect.
        return start <= other.getEnd() && other.getStart() <= end;
    }

    @Override
    public boolean isIntervalTheSame(ITimeInterval other) {
        return start == other.getStart() && end == other.getEnd();
    }

    /**
     * The end of a weekend is the first time after it, so it is left out.
     */
    @Override
    public boolean isInIntervalForWeekends(long time) {
        return start <= time && time < end;
    }

    /**
     * Start of the candle of the period that the interval starts in.
     */
    @Override
    public long getPeriodedWeekendStart(Period period) {
        return DataCacheUtils.getCandleStartFast(period, start);
    }

    /**
     * Start of the candle of the period that the interval ends in.
     */
    @Override
    public long getPeriodedWeekendEnd(Period period) {
        return DataCacheUtils.getCandleStartFast(period, end);
    }

    @Override
    public Boolean isSummerTime() {
        return summerTime;
    }

    @Override
    public void setIsSummerTime(Boolean isSummerTime) {
        this.summerTime = isSummerTime;
    }

    @Override
    public String toString() {
        return "[" + start + " - " + end + "]";
    }
}
