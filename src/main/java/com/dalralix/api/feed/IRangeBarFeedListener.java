package com.dalralix.api.feed;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.PriceRange;

/**
 * Receives the completed range bars of a subscribed feed.
 */
public interface IRangeBarFeedListener {

    /**
     * priceRange is the range given to RangeBarFeedDescriptor, which each bar spans.
     */
    void onBar(Instrument instrument, OfferSide offerSide, PriceRange priceRange, IRangeBar bar);
}
