package com.dalralix.api.feed;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.PriceRange;

/**
 * Receives the completed Renko bricks of a subscribed feed.
 */
public interface IRenkoBarFeedListener {

    /**
     * brickSize is the PriceRange that the Renko descriptor stores as its price range.
     */
    void onBar(Instrument instrument, OfferSide offerSide, PriceRange brickSize, IRenkoBar bar);
}
