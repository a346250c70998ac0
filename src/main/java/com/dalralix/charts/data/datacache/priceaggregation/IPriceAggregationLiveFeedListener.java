package com.dalralix.charts.data.datacache.priceaggregation;

import com.dalralix.api.feed.IPriceAggregationBar;

/**
 * Receives each new bar of type T from the live feed.
 */
public interface IPriceAggregationLiveFeedListener<T extends IPriceAggregationBar> {

    /**
     * @param priceBar newly received price aggregation bar
     */
    void newPriceData(T priceBar);

}
