/*
 * Line-break creator cut down to a single-element result: reset makes a one-slot array, the last
 * element index is fixed at 0, and loading is never reported as complete.
 */
package com.dalralix.charts.data.datacache.pamanager.creators;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakCreator;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;

public class CacheLineBreakCreator extends LineBreakCreator {

    public CacheLineBreakCreator(ITailoredFeedDescriptor<ILineBreak> feedDescriptor, ILineBreakLiveFeedListener cacheFeedListener) {
        super(feedDescriptor, cacheFeedListener, 1, true, false);
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        return false;
    }

    @Override
    public int getLastElementIndex() {
        return 0;
    }

    @Override
    protected void resetResulArray() {
        // Resetting drops the previous contents, and a length of 1 is exactly what the fixed last
        // index of 0 needs.
        result = new LineBreakData[1];
    }

}
