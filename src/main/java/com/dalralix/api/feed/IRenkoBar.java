package com.dalralix.api.feed;

/**
 * A Renko brick.
 */
public interface IRenkoBar extends IPriceAggregationBar {
    /**
     * True for a rising brick, false for a falling one.
     */
    Boolean isRising();

    /**
     * The farthest price against the brick's direction while it formed.
     */
    double getWickPrice();
}
