/*
 * Loads a list of price-aggregation bars for a feed descriptor from a limit, a time and a shift.
 */
package com.dalralix.api.history;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

import java.util.List;

public interface PABeforeAfterLoadable<T extends IPriceAggregationBar> {

    List<T> load(ITailoredFeedDescriptor<T> descriptor, int limit, long time, int shift);
}
