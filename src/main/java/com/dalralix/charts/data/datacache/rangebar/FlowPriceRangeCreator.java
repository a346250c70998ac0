/*
 * Runs PriceRangeCreator's bar logic over a one-slot result with no listener. Every new bar
 * overwrites slot 0, and the creator never reports its desired data as loaded.
 */
package com.dalralix.charts.data.datacache.rangebar;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * {@link PriceRangeCreator} for the live feed: it keeps only the newest bar.
 */
public class FlowPriceRangeCreator extends PriceRangeCreator {

    public FlowPriceRangeCreator(ITailoredFeedDescriptor<IRangeBar> feedDescriptor) {
        super(feedDescriptor, null, 1, true);
    }

    @Override
    protected void resetResultArray() {
        result = new PriceRangeData[1];
    }

    @Override
    public int getLastElementIndex() {
        // lastElementIndex still grows with each bar; only the slot that is read and written is
        // pinned to 0.
        return 0;
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        return false;
    }
}
