package com.dalralix.charts.data.datacache.customticks.data;

/**
 * How the ticks of a test are taken: the stored ticks, a subset of them, or ticks made from
 * candles.
 */
public enum CustomTicksLoadingMethod {
    ALL_TICKS,
    DIFFERENT_PRICE_TICKS,
    PIVOT_TICKS,
    TICKS_WITH_PRICE_DIFFERENCE_IN_PIPS,
    TICKS_WITH_TIME_INTERVAL,
    /**
     * OPEN_TICK to CUBIC_SPLINE share their names with the candle-to-ticks converters.
     */
    OPEN_TICK,
    CLOSE_TICK,
    FOUR_TICKS,
    CUBIC_SPLINE
}
