package com.dalralix.charts.data.datacache.kagi;

import com.dalralix.api.feed.IKagi;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

/**
 * Narrows the generic price aggregation callback to kagi lines.
 */
public interface IKagiLiveFeedListener extends IPriceAggregationLiveFeedListener<IKagi> {
    /**
     * This method is invoked each time a new kagi line is received
     * @param ld line which is fired
     */
    void newPriceData(IKagi ld);
}
