/*
 * Live-feed tick bar builder that keeps a single slot. It is built with no listener and one
 * desired bar, so each new bar replaces the previous one at index 0.
 */
package com.dalralix.charts.data.datacache.tickbar;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;

/**
 * {@link TickBarCreator} for the live feed: it keeps only the newest bar.
 */
public class FlowTickBarCreator extends TickBarCreator {

    public FlowTickBarCreator(ITailoredFeedDescriptor<ITickBar> feedDescriptor) {
        super(feedDescriptor, null, 1, true);
    }

    @Override
    protected void resetResultArray() {
        result = new TickBarData[1];
    }

    @Override
    public int getLastElementIndex() {
        return 0;
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        // Always false, so analyse never signals that loading is done.
        return false;
    }
}
