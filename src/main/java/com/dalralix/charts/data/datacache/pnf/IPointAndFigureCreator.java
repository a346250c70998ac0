/*
 * Names the session-creator type that turns tick data into point-and-figure bars for a tailored
 * point-and-figure feed descriptor.
 */
package com.dalralix.charts.data.datacache.pnf;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.ISessionCreator;

public interface IPointAndFigureCreator extends ISessionCreator<IPointAndFigure, TickData, IPointAndFigureLiveFeedListener, ITailoredFeedDescriptor<IPointAndFigure>> {
}
