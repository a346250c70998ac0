package com.dalralix.api.feed;

/**
 * A point-and-figure column: X (rising) or O (falling).
 */
public interface IPointAndFigure extends IPriceAggregationBar {
    /**
     * True for an X column, false for an O column, null before the first box.
     */
    Boolean isRising();
}
