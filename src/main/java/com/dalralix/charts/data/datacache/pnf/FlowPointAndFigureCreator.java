/*
 * Point-and-figure creator for flowing data that keeps only one column: its result array has a
 * single slot, index 0 is always the last element, and it never reports all desired data as
 * loaded. The last data set up also becomes the current box column.
 */
package com.dalralix.charts.data.datacache.pnf;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

public class FlowPointAndFigureCreator extends PointAndFigureCreator {

    public FlowPointAndFigureCreator(ITailoredFeedDescriptor<IPointAndFigure> pointAndFigureFeedDescriptor) {
        // Passes Integer.MAX_VALUE, two true flags and a null argument to the base creator.
        super(pointAndFigureFeedDescriptor, Integer.MAX_VALUE, true, true, null);
    }

    @Override
    protected void resetResultArray() {
        result = new PointAndFigureData[1];
    }

    @Override
    public int getLastElementIndex() {
        return 0;
    }

    @Override
    public void setupLastData(IPointAndFigure data) {
        super.setupLastData(data);
        // The cast assumes every incoming bar is a PointAndFigureData instance.
        currentBoxColumn = (PointAndFigureData) data;
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        return false;
    }

}
