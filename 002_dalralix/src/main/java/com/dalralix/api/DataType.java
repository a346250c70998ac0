package com.dalralix.api;

/**
 * The kind of data a feed carries.
 */
public enum DataType {
    TICKS,
    TIME_PERIOD_AGGREGATION,
    PRICE_RANGE_AGGREGATION,
    POINT_AND_FIGURE,
    TICK_BAR,
    RENKO,
    LINE_BREAK,
    KAGI
}
