/*
 * A line-break creator for the live feed that keeps only the newest line: its result array has one
 * slot, and because getLastElementIndex is always 0, analyse overwrites that slot with each new
 * line.
 */
package com.dalralix.charts.data.datacache.nlinebreak;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * {@link LineBreakCreator} for the live feed: it keeps only the newest line.
 */
public class FlowLineBreakCreator extends LineBreakCreator {

    public FlowLineBreakCreator(ITailoredFeedDescriptor<ILineBreak> feedDescriptor) {
        super(feedDescriptor, null, 1, true, false);
    }

    @Override
    protected void resetResulArray() {
        result = new LineBreakData[1];
    }

    @Override
    public int getLastElementIndex() {
        return 0;
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        // Never reports being done, so analyse always returns false and the feed goes on.
        return false;
    }
}
