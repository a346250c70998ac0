package com.dalralix.api.feed;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;

/**
 * Receives the completed point-and-figure columns of a subscribed feed.
 */
public interface IPointAndFigureFeedListener {

    /**
     * priceRange is the box size, and reversalAmount is the number of boxes needed to start the
     * next column.
     */
    void onBar(Instrument instrument, OfferSide offerSide, PriceRange priceRange, ReversalAmount reversalAmount, IPointAndFigure bar);
}
