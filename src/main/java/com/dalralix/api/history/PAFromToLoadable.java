/*
 * Loads the price-aggregation bars of a feed descriptor between a start time and an end time, as a
 * list.
 */
package com.dalralix.api.history;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

import java.util.List;

public interface PAFromToLoadable<T extends IPriceAggregationBar> {

    List<T> load(ITailoredFeedDescriptor<T> descriptor, long startTime, long endTime);
}
