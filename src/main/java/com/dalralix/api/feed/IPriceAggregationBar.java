package com.dalralix.api.feed;

import com.dalralix.api.IBar;

/**
 * A bar made of a varying span of time; it ends at getEndTime.
 */
public interface IPriceAggregationBar extends IBar {
    /**
     * The history cache treats getTime..getEndTime as the bar's inclusive span.
     */
    long getEndTime();

    /**
     * How many ticks or candles formed the bar.
     */
    long getFormedElementsCount();
}
