/*
 * Ties a tailored feed to the load action that builds its bars and to the start of the cache day
 * it is loaded to. Identity comes only from the feed descriptor and the uncompleted-bar flag. The
 * action and the time are left out, so time can be moved by setTime while the bean sits in a
 * hash-based collection, and a new bean for the same feed and flag finds the stored one.
 */
package com.dalralix.charts.data.datacache.pamanager;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheAction;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

import java.util.Objects;

/**
 * A feed whose cache day in progress is kept loaded, with the action that loads it and the cache
 * day it was loaded to. Beans of the same feed and flag are equal, whatever their action.
 */
public class FeedObjectBean<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>, FD extends ITailoredFeedDescriptor<D>,
        K extends IPriceAggregationCreator<D, TickData, L, FD>, A extends PAAbstractLoadToCacheAction<D, L, K, FD>> {

    private final FD feedDescriptor;
    private final boolean fireUncompletedLastBarBasePeriod;
    /**
     * The only mutable field; it is kept out of equals and hashCode so changing it leaves the
     * bean's hash unchanged.
     */
    private long time;
    private final A action;

    public FeedObjectBean(FD feedDescriptor, boolean fireUncompletedLastBarBasePeriod, long time, A action) {
        this.feedDescriptor = feedDescriptor;
        this.fireUncompletedLastBarBasePeriod = fireUncompletedLastBarBasePeriod;
        this.time = time;
        this.action = action;
    }

    public FD getFeedDescriptor() {
        return feedDescriptor;
    }

    public boolean isFireUncompletedLastBarBasePeriod() {
        return fireUncompletedLastBarBasePeriod;
    }

    /**
     * The cache day the feed is loaded to.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public A getAction() {
        return action;
    }

    @Override
    public boolean equals(Object o) {
        // Also false for null; generic types are erased, so any bean is compared by its fields
        // alone.
        if (!(o instanceof FeedObjectBean)) {
            return false;
        }
        FeedObjectBean<?, ?, ?, ?, ?> other = (FeedObjectBean<?, ?, ?, ?, ?>) o;
        // Action and time are ignored, as the class comment states.
        return fireUncompletedLastBarBasePeriod == other.fireUncompletedLastBarBasePeriod && Objects.equals(feedDescriptor, other.feedDescriptor);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps hashing consistent with it.
        return Objects.hash(feedDescriptor, fireUncompletedLastBarBasePeriod);
    }

    @Override
    public String toString() {
        // For example, a feed with the flag set prints as the descriptor followed by " with
        // uncompleted bars".
        return feedDescriptor + (fireUncompletedLastBarBasePeriod ? " with uncompleted bars" : "");
    }
}
