package com.dalralix.api.feed;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;

/**
 * Receives the ticks of a subscribed instrument.
 */
public interface ITickFeedListener {

    /**
     * Ticks carry no side, so unlike the bar listeners this callback takes no OfferSide.
     */
    void onTick(Instrument instrument, ITick tick);
}
