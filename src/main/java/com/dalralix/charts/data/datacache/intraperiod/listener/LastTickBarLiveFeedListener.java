/*
 * Binds the last-value listener to tick bars. TickBarIBGHelper.loadLast uses it to capture the
 * final bar a load action delivers.
 */
package com.dalralix.charts.data.datacache.intraperiod.listener;

import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;

public class LastTickBarLiveFeedListener extends LastAbstractPriceAggregationLiveFeedListener<ITickBar> implements ITickBarLiveFeedListener
{
}
