/*
 * Live-mode RenkoCreator with a single result slot and no listener of its own.
 */
package com.dalralix.charts.data.datacache.nisonrenko;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * {@link RenkoCreator} for the live feed: it keeps only the newest brick.
 */
public class FlowRenkoCreator extends RenkoCreator {

    public FlowRenkoCreator(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor) {
        super(feedDescriptor, null, 1, true);
    }

    @Override
    protected void resetResultArray() {
        result = new RenkoData[1];
    }

    @Override
    public int getLastElementIndex() {
        // With the index fixed at 0, each new brick overwrites the slot, and
        // isAllDesiredDataLoaded returning false means analyse never reports completion.
        return 0;
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        return false;
    }
}
