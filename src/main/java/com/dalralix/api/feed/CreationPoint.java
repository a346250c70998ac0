package com.dalralix.api.feed;

/**
 * The price of a session candle that a price-aggregation bar is built from.
 */
public enum CreationPoint {
    /**
     * FeedDescriptor compares creation points with ==, which enum constants allow.
     */
    OPEN,
    CLOSE,
    LOW,
    HIGH
}
