package com.dalralix.charts.data.datacache.pamanager.creators;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.TickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;

/**
 * Tick-bar creator for the cache: it holds only the newest bar, in a one-slot result array, and
 * passes each completed bar to the cache listener.
 */
public class CacheTickBarCreator extends TickBarCreator {

    public CacheTickBarCreator(ITailoredFeedDescriptor<ITickBar> feedDescriptor, ITickBarLiveFeedListener cacheFeedListener) {
        // The listener gets each bar as it is completed.
        super(feedDescriptor, cacheFeedListener, 1, false);
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        // Always false, since the cache creator has no target amount of data.
        return false;
    }

    @Override
    public int getLastElementIndex() {
        // The newest bar is always in the one slot.
        return 0;
    }

    @Override
    protected void resetResultArray() {
        // One slot, matching index 0 above.
        result = new TickBarData[1];
    }
}
