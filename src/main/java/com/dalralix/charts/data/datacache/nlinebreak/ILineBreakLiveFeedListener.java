/*
 * Narrows the price-aggregation live listener to line-break lines, so newPriceData receives
 * ILineBreak values.
 */
package com.dalralix.charts.data.datacache.nlinebreak;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

/**
 * Receives line-break lines.
 */
public interface ILineBreakLiveFeedListener extends IPriceAggregationLiveFeedListener<ILineBreak> {
    @Override
    void newPriceData(ILineBreak data);
}
