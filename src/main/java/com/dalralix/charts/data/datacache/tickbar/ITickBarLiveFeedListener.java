/*
 * Listener that receives each new tick bar, narrowing the generic price aggregation callback to
 * the ITickBar type.
 */
package com.dalralix.charts.data.datacache.tickbar;

import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

public interface ITickBarLiveFeedListener extends IPriceAggregationLiveFeedListener<ITickBar>{
	
	@Override
	public void newPriceData(ITickBar newData);

}
