/*
 * Live feed listener that remembers only the most recent bar it receives. Each call replaces the
 * previous bar, and getLastData returns null until the first bar arrives.
 */
package com.dalralix.charts.data.datacache.intraperiod.listener;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

public abstract class LastAbstractPriceAggregationLiveFeedListener<T extends IPriceAggregationBar> 
    implements IPriceAggregationLiveFeedListener<T> {
    private T lastData;
    
    public void newPriceData(T data) {
        this.lastData = data;
    }
    
    public T getLastData() {
        return lastData;
    }
    
}
