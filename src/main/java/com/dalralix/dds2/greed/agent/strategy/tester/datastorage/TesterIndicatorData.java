/*
 * Holds one timed snapshot of tester balance, equity and profit/loss. Instances sort by time
 * alone, but equality compares all four fields.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.datastorage;

public class TesterIndicatorData implements Comparable<TesterIndicatorData> {
    public static final int SIZE = 32;

    public final long time;
    public final double balance;
    public final double equity;
    public final double profitLoss;

    /**
     * The parameter order is balance, profitLoss, equity, which differs from the field order, so
     * callers must pass profit/loss before equity.
     */
    public TesterIndicatorData(long time, double balance, double profitLoss, double equity) {
        super();
        this.time = time;
        this.balance = balance;
        this.profitLoss = profitLoss;
        this.equity = equity;
    }

    @Override
    public int compareTo(TesterIndicatorData o) {
        // The long difference is clamped to int range. For example, a gap of 3,000,000,000 returns
        // Integer.MAX_VALUE instead of wrapping to a negative int.
        long diff = this.time - o.time;
        if (diff > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }

        if (diff < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }

        return (int) diff;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof TesterIndicatorData) {
            TesterIndicatorData o = (TesterIndicatorData) obj;
            return o.time == time && o.balance == balance && o.equity == equity && o.profitLoss == profitLoss;
        }

        return false;
    }
    
    @Override
    public int hashCode(){
    	// Only the truncated time is hashed, which keeps the equals contract because equal records
    	// share a time.
    	return (int) time;
    }
}
