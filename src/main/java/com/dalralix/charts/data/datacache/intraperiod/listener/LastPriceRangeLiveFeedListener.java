/*
 * Binds the last-value listener to range bars, so it can stand in wherever a price range live feed
 * listener is needed.
 */
package com.dalralix.charts.data.datacache.intraperiod.listener;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;

public class LastPriceRangeLiveFeedListener extends LastAbstractPriceAggregationLiveFeedListener<IRangeBar> 
    implements IPriceRangeLiveFeedListener {
}
