/*
 * Listener type that receives each point-and-figure bar through newPriceData.
 */
package com.dalralix.charts.data.datacache.pnf;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

public interface IPointAndFigureLiveFeedListener extends IPriceAggregationLiveFeedListener<IPointAndFigure> {
    @Override
    void newPriceData(IPointAndFigure data);
}
