/*
 * Binds the last-value listener to renko bars, so it can stand in wherever a renko live feed
 * listener is needed.
 */
package com.dalralix.charts.data.datacache.intraperiod.listener;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;

public class LastRenkoLiveFeedListener extends LastAbstractPriceAggregationLiveFeedListener<IRenkoBar> 
    implements IRenkoLiveFeedListener {
}
