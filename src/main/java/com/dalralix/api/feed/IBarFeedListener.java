package com.dalralix.api.feed;

import com.dalralix.api.IBar;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;

/**
 * Receives the completed candles of a subscribed instrument, period and side.
 */
public interface IBarFeedListener {

    /**
     * Called with a completed candle and the instrument, period and side it was subscribed under.
     */
    void onBar(Instrument instrument, Period period, OfferSide offerSide, IBar bar);
}
