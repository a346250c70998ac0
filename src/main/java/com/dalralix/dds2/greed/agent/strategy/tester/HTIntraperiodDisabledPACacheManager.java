/*
 * A PACacheManager whose only override, addCompletedIntradayBar, discards each completed intraday
 * price-aggregation bar without calling the parent; all constructor arguments pass straight to the
 * parent.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.core.ICacheCore;
import com.dalralix.charts.data.datacache.pamanager.PACacheManager;

public class HTIntraperiodDisabledPACacheManager extends PACacheManager {

	public HTIntraperiodDisabledPACacheManager(ICacheCore cache, String cacheName, boolean purgeOnVersionMismatch, IFeedDataProvider dataProvider) {
		super(cache, cacheName, purgeOnVersionMismatch, dataProvider);
	}

	/**
	 * Empty body: the bar is neither cached nor passed on.
	 */
	@Override
	public void addCompletedIntradayBar(IFeedDescriptor descriptor, IPriceAggregationBar bar) {}
}
