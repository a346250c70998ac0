package com.dalralix.api;

/**
 * The kind of data a feed carries.
 */
public enum DataType {
    /**
     * Constant order fixes each ordinal, so add new kinds at the end to keep existing ordinals the
     * same.
     */
    TICKS,
    TIME_PERIOD_AGGREGATION,
    PRICE_RANGE_AGGREGATION,
    POINT_AND_FIGURE,
    TICK_BAR,
    RENKO,
    LINE_BREAK,
    KAGI;

    /**
     * How a chart draws the bars of a data type.
     */
    public enum DataPresentationType {
        CANDLE, BAR, LINE, RANGE_BAR, BOX, BRICK
    }
}
