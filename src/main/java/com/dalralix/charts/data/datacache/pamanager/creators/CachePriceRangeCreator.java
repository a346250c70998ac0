package com.dalralix.charts.data.datacache.pamanager.creators;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;

/**
 * Range-bar creator for the cache: it holds only the newest bar, in a one-slot result array, and
 * passes each completed bar to the cache listener.
 */
public class CachePriceRangeCreator extends PriceRangeCreator {

    public CachePriceRangeCreator(ITailoredFeedDescriptor<IRangeBar> feedDescriptor, IPriceRangeLiveFeedListener cacheFeedListener) {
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
        result = new PriceRangeData[1];
    }
}
