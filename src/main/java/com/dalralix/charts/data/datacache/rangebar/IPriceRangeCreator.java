package com.dalralix.charts.data.datacache.rangebar;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;

/**
 * Creator of range bars from ticks.
 */
public interface IPriceRangeCreator extends IPriceAggregationCreator<IRangeBar, TickData, IPriceRangeLiveFeedListener, ITailoredFeedDescriptor<IRangeBar>> {
}
