package com.dalralix.api.feed;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.TickBarSize;

/**
 * Receives the completed tick bars of a subscribed feed.
 */
public interface ITickBarFeedListener {

    /**
     * tickBarSize is the size the feed was subscribed with, and bar is the completed tick bar.
     */
    void onBar(Instrument instrument, OfferSide offerSide, TickBarSize tickBarSize, ITickBar bar);
}
