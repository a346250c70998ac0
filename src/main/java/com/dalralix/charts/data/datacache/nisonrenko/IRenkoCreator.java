package com.dalralix.charts.data.datacache.nisonrenko;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.ISessionCreator;

/**
 * Creator of Renko bricks from ticks or session candles.
 */
public interface IRenkoCreator extends ISessionCreator<IRenkoBar, TickData, IRenkoLiveFeedListener, ITailoredFeedDescriptor<IRenkoBar>> {

    /**
     * Continues from a price point with no brick formed after it: the setup bar holds the price
     * point as its open, the direction of the last brick, and ends just before the next brick
     * starts.
     */
    void setupIndicationPoint(RenkoData setupBar);

    /**
     * Time the brick forming now started at; Long.MAX_VALUE when none is forming.
     */
    long getCreateBarsFromTime();
}
