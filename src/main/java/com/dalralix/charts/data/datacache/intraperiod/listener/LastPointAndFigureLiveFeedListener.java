/*
 * Binds the last-value listener to point and figure bars so it can serve as a point and figure
 * live feed listener.
 */
package com.dalralix.charts.data.datacache.intraperiod.listener;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;

public class LastPointAndFigureLiveFeedListener extends LastAbstractPriceAggregationLiveFeedListener<IPointAndFigure> 
    implements IPointAndFigureLiveFeedListener {
}
