/*
 * Wraps a feed descriptor so that equal descriptors give equal keys, for use in hashed maps and
 * sets.
 */
package com.dalralix.charts.data.datacache.intraperiod;

import com.dalralix.api.feed.IFeedDescriptor;

import java.util.Objects;

/**
 * Key of the listeners waiting for a feed's bar in progress.
 */
public class FeedListenerKeyBean {
    private final IFeedDescriptor feedDescriptor;

    public FeedListenerKeyBean(IFeedDescriptor feedDescriptor) {
        this.feedDescriptor = feedDescriptor;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash follow the descriptor's own. A key holding null equals only another
        // key holding null, and it hashes to 0.
        return o instanceof FeedListenerKeyBean && Objects.equals(feedDescriptor, ((FeedListenerKeyBean) o).feedDescriptor);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(feedDescriptor);
    }
}
