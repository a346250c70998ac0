package com.dalralix.charts.data.datacache.pamanager.creators;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoCreator;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;

/**
 * Renko creator for the cache: it holds only the newest brick, in a one-slot result array, and
 * passes each brick to the cache listener.
 */
public class CacheRenkoCreator extends RenkoCreator {

    public CacheRenkoCreator(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, IRenkoLiveFeedListener cacheFeedListener) {
        // The listener gets each brick as it is made.
        super(feedDescriptor, cacheFeedListener, 1, false);
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        // Always false, since the cache creator has no target amount of data.
        return false;
    }

    @Override
    public int getLastElementIndex() {
        // The newest brick is always in the one slot.
        return 0;
    }

    @Override
    protected void resetResultArray() {
        // One slot, matching index 0 above.
        result = new RenkoData[1];
    }
}
