/*
 * Narrows the general live-feed listener so that range-bar creators deliver each bar typed as
 * IRangeBar.
 */
package com.dalralix.charts.data.datacache.rangebar;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

/**
 * Receives range bars.
 */
public interface IPriceRangeLiveFeedListener extends IPriceAggregationLiveFeedListener<IRangeBar> {
    @Override
    void newPriceData(IRangeBar priceRange);
}
