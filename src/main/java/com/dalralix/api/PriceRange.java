/*
 * Wraps a positive pip count as a value that is compared, equated and hashed by that count.
 * Instances come from a number or from text such as toString writes, so parsing toString's output
 * gives back an equal range.
 */
package com.dalralix.api;

/**
 * Height of a price-aggregation bar, in pips.
 */
public final class PriceRange implements Comparable<PriceRange> {
    public static final PriceRange ONE_PIP = new PriceRange(1);
    public static final PriceRange THREE_PIPS = new PriceRange(3);
    private final int pipCount;

    private PriceRange(int pipCount) {
        this.pipCount = pipCount;
    }

    public static PriceRange valueOf(int pipCount) {
        // Counts below one throw; the text overload relies on this same check.
        if (pipCount < 1) {
            throw new IllegalArgumentException("Price range must be positive: " + pipCount);
        }
        return new PriceRange(pipCount);
    }

    /**
     * Parses the text form, such as "10 Pips".
     */
    public static PriceRange valueOf(String text) {
        // Only the first space-separated word is read, so "10 Pips" and "10" both give 10; a
        // non-numeric word throws NumberFormatException.
        return valueOf(Integer.parseInt(text.trim().split(" ")[0]));
    }

    public int getPipCount() {
        return pipCount;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PriceRange && ((PriceRange) o).pipCount == pipCount;
    }

    @Override
    public int hashCode() {
        return pipCount;
    }

    /**
     * The name shown for the range, such as "10 Pips".
     */
    public String getName() {
        return toString();
    }

    @Override
    public int compareTo(PriceRange o) {
        return Integer.compare(pipCount, o.pipCount);
    }

    @Override
    public String toString() {
        return pipCount + " Pips";
    }
}
