package com.dalralix.api.feed;

/**
 * A Kagi line: rising or falling, with its thick (yang) and thin (yin) price spans.
 */
public interface IKagi extends IPriceAggregationBar {
    /**
     * True for a rising line, false for a falling one, null while the line has no direction yet.
     */
    Boolean isRising();

    /**
     * The price at which the line turns.
     */
    double getTurnaroundPrice();

    /**
     * [low, high] of the thick part, or null.
     */
    double[] getYangSpan();

    /**
     * [low, high] of the thin part, or null.
     */
    double[] getYinSpan();

    /**
     * Test a single price against getYinSpan and getYangSpan. The placeholder Kagi in the history
     * cache answers false to both.
     */
    boolean isYin(double price);

    boolean isYang(double price);
}
