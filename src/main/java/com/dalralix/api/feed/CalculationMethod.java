package com.dalralix.api.feed;

/**
 * How point-and-figure boxes are taken from a session candle: from its close, or from its high and
 * low.
 */
public enum CalculationMethod {
    /**
     * FeedDescriptor compares calculation methods with ==, which enum constants allow.
     */
    CLOSE,
    HIGH_LOW
}
