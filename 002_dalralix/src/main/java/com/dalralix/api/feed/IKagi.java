package com.dalralix.api.feed;

/**
 * A Kagi line.
 */
public interface IKagi extends IPriceAggregationBar {
    Boolean isRising();
}
