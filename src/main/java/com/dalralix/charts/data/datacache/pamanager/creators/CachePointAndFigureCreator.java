package com.dalralix.charts.data.datacache.pamanager.creators;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;

/**
 * Point-and-figure creator for the cache: it holds only the newest column, in a one-slot result
 * array, and passes each completed column to the cache listener.
 */
public class CachePointAndFigureCreator extends PointAndFigureCreator {

    public CachePointAndFigureCreator(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, IPointAndFigureLiveFeedListener cacheFeedListener) {
        // The listener gets each column as it is completed.
        super(feedDescriptor, 1, false, false, cacheFeedListener);
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        // Always false, since the cache creator has no target amount of data.
        return false;
    }

    @Override
    public int getLastElementIndex() {
        // The newest column is always in the one slot.
        return 0;
    }

    @Override
    protected void resetResultArray() {
        // One slot, matching index 0 above.
        result = new PointAndFigureData[1];
    }
}
