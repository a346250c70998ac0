/*
 * Declares the tick bar creator by fixing the generic price aggregation creator to tick bars, tick
 * data input, tick bar listeners and tick bar feed descriptors.
 */
package com.dalralix.charts.data.datacache.tickbar;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;

public interface ITickBarCreator extends IPriceAggregationCreator<ITickBar, TickData, ITickBarLiveFeedListener, ITailoredFeedDescriptor<ITickBar>>{
	
}
