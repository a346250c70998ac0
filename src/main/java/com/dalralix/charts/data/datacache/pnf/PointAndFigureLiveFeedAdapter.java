/*
 * Empty listener base: newPriceData ignores each point-and-figure update unless a subclass
 * overrides it.
 */
package com.dalralix.charts.data.datacache.pnf;

import com.dalralix.api.feed.IPointAndFigure;

public abstract class PointAndFigureLiveFeedAdapter implements IPointAndFigureLiveFeedListener {

    @Override
    public void newPriceData(IPointAndFigure pointAndFigure) {
    }

}
