package com.dalralix.charts.data.datacache.priceaggregation;

import com.dalralix.api.feed.IPriceAggregationBar;

/**
 * getInProgressData returns null when no bar is in progress, so callers must handle null.
 */
public interface InProgressDataLoadingChecker<T extends IPriceAggregationBar> {

    /**
     * @return true if loading of in progress data is currently running
     */
    boolean isLoadingInProgress();

    /**
     * @return current in progress bar if any available, null otherwise
     */
    T getInProgressData();

}
