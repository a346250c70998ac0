package com.dalralix.api.feed;

/**
 * A line of a line-break chart.
 */
public interface ILineBreak extends IPriceAggregationBar {
    /**
     * True for a rising line, false for a falling one, null while no line is formed yet.
     */
    Boolean isRising();

    /**
     * The farthest price against the line's direction while it formed.
     */
    double getWickPrice();

    /**
     * The price a reversal after the line has to break.
     */
    double getTurnaroundPrice();
}
