package com.dalralix.api;

/**
 * Time unit of a period; the interval of one unit is in milliseconds, months and years counted as
 * 30 and 365 days.
 */
public enum Unit {
    Millisecond(1L),
    Second(1000L),
    Minute(60 * 1000L),
    Hour(60 * 60 * 1000L),
    Day(24 * 60 * 60 * 1000L),
    Week(7 * 24 * 60 * 60 * 1000L),
    /**
     * The long last factor makes the product long; a year is 31,536,000,000 ms, beyond int range.
     */
    Month(30 * 24 * 60 * 60 * 1000L),
    Year(365 * 24 * 60 * 60 * 1000L);

    private final long interval;

    Unit(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }
}
