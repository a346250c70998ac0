package com.dalralix.charts.data.datacache.splits;

import java.math.BigDecimal;

/**
 * One split of an instrument: data before its date (UTC) is divided by its ratio. Split units
 * are ordered, and equal, by their date.
 */
public final class SplitUnit implements Comparable<SplitUnit> {

    private final long splitDateUTC;
    private final BigDecimal splitRatio;

    public SplitUnit(long splitDateUTC, BigDecimal splitRatio) {
        this.splitDateUTC = splitDateUTC;
        this.splitRatio = splitRatio;
    }

    public long getSplitDateUTC() {
        return splitDateUTC;
    }

    public double getSplitRatio() {
        // The ratio is handed out as a double, so digits beyond double precision are lost.
        return splitRatio.doubleValue();
    }

    @Override
    public int compareTo(SplitUnit other) {
        // The ratio takes no part in the comparison, so a sorted set keeps at most one unit per
        // date.
        return Long.compare(splitDateUTC, other.splitDateUTC);
    }

    @Override
    public String toString() {
        return "SplitUnit[" + splitDateUTC + ", " + splitRatio + "]";
    }
}
