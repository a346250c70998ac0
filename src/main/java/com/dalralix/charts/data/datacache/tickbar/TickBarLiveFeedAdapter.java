/*
 * Tick bar listener base whose newPriceData does nothing, for subclasses to override.
 */
package com.dalralix.charts.data.datacache.tickbar;

import com.dalralix.api.feed.ITickBar;

public abstract class TickBarLiveFeedAdapter implements ITickBarLiveFeedListener {
	
	@Override
	public void newPriceData(ITickBar newData) {
	}
	
}
