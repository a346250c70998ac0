package com.dalralix.api;

import com.dalralix.api.feed.IFeedDescriptor;

/**
 * Calculates indicators by name on the history of the strategy's context. Each call returns one
 * element per output of the indicator: with a shift, the value at that bar; otherwise an array of
 * values, one per bar.
 */
public interface IIndicators {

    /**
     * The price of a bar (or a tick) that an indicator input takes.
     */
    enum AppliedPrice {
        /**
         * Passed to calculateIndicator in the inputTypes array.
         */
        CLOSE, OPEN, HIGH, LOW, MEDIAN_PRICE, TYPICAL_PRICE, WEIGHTED_CLOSE, TIMESTAMP, VOLUME,
        ASK, BID, ASK_VOLUME, BID_VOLUME
    }

    /**
     * The kinds of moving average; the ordinal is the MA type parameter of the indicators that
     * take one.
     */
    enum MaType {
        /**
         * The ordinal is the MA type parameter, so inserting or reordering constants changes what
         * every passed MA type means. Append new types only.
         */
        SMA, EMA, WMA, DEMA, TEMA, TRIMA, KAMA, MAMA, T3, HMA, LWMA, SMMA
    }

    /**
     * The values of the bar at the shift: 0 is the bar forming now, 1 the last completed bar.
     */
    Object[] calculateIndicator(Instrument instrument, Period period, OfferSide[] side, String functionName,
            AppliedPrice[] inputTypes, Object[] optParams, int shift) throws JFException;

    /**
     * The values of the bars from the bar starting at from to the bar starting at to.
     */
    Object[] calculateIndicator(Instrument instrument, Period period, OfferSide[] side, String functionName,
            AppliedPrice[] inputTypes, Object[] optParams, long from, long to) throws JFException;

    /**
     * The values of numberOfCandlesBefore bars up to the bar at the time, and of
     * numberOfCandlesAfter bars after it.
     */
    Object[] calculateIndicator(Instrument instrument, Period period, OfferSide[] side, String functionName,
            AppliedPrice[] inputTypes, Object[] optParams, Filter filter, int numberOfCandlesBefore, long time,
            int numberOfCandlesAfter) throws JFException;

    /**
     * The values of the bar at the shift of a price-aggregation feed (range, tick, Renko,
     * line-break, Kagi and point-and-figure bars).
     */
    Object[] calculateIndicator(IFeedDescriptor feedDescriptor, OfferSide[] side, String functionName,
            AppliedPrice[] inputTypes, Object[] optParams, int shift) throws JFException;
}
