/*
 * Narrows the price-aggregation listener to Renko bricks, so implementations receive IRenkoBar
 * values.
 */
package com.dalralix.charts.data.datacache.nisonrenko;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

/**
 * Receives Renko bricks.
 */
public interface IRenkoLiveFeedListener extends IPriceAggregationLiveFeedListener<IRenkoBar> {
    @Override
    void newPriceData(IRenkoBar renko);
}
