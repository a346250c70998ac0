/*
 * Base for live-feed listeners of price-aggregation bars that can be reset and that expose their
 * bars in a key-sorted map from a Long key to a list of bars.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

import java.util.List;
import java.util.TreeMap;

public abstract class AbstractCacheDayListener<D extends IPriceAggregationBar> implements IPriceAggregationLiveFeedListener<D> {

    public abstract void reset();

    public abstract TreeMap<Long, List<D>> getBarMap();

}
