package com.dalralix.api.feed;

/**
 * A point-and-figure column.
 */
public interface IPointAndFigure extends IPriceAggregationBar {
    Boolean isRising();
}
