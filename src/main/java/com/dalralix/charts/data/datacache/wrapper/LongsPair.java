/*
 * Holds two mutable long values and compares and hashes pairs by both values in order.
 */
package com.dalralix.charts.data.datacache.wrapper;

public class LongsPair {

    private long firstLong;

    private long secondLong;

    public LongsPair() {
    }

    public LongsPair(long firstLong, long secondLong) {
        this.firstLong = firstLong;
        this.secondLong = secondLong;
    }

    public long getFirstLong() {
        return firstLong;
    }

    public void setFirstLong(long firstLong) {
        this.firstLong = firstLong;
    }

    public long getSecondLong() {
        return secondLong;
    }

    public void setSecondLong(long secondLong) {
        this.secondLong = secondLong;
    }

    /**
     * Each long's high 32 bits are XORed into its low 32 before the cast to int, so both halves
     * affect the hash; order matters, e.g. (1, 2) hashes to 994 and (2, 1) to 1024.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (firstLong ^ (firstLong >>> 32));
        result = prime * result + (int) (secondLong ^ (secondLong >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means an instance of a subclass never equals a plain LongsPair,
        // even with the same values.
        if (getClass() != obj.getClass())
            return false;
        LongsPair other = (LongsPair) obj;
        if (firstLong != other.firstLong)
            return false;
        if (secondLong != other.secondLong)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "firstLong=" + firstLong + ", secondLong=" + secondLong;
    }
}
