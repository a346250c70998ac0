package com.dalralix.api.system;

/**
 * The client of the strategy tester.
 */
public interface ITesterClient {

    /**
     * How a candle is turned into ticks when ticks are built from candles.
     */
    enum InterpolationMethod {
        /** One tick at the close price. */
        CLOSE_TICK,
        /** One tick at the open price. */
        OPEN_TICK,
        /** Ticks at the open, the nearer extreme, the other extreme and the close. */
        FOUR_TICKS,
        /** Ticks along a smooth curve through the open, the extremes and the close. */
        CUBIC_SPLINE
    }
}
