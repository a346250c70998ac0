package com.dalralix.api.feed;

import com.dalralix.api.IBar;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.instrument.IFinancialInstrument;

/**
 * Receives the completed candles of a subscribed financial instrument.
 */
public interface IFinancialBarFeedListener {

    /**
     * Same as IBarFeedListener.onBar, but keyed by an IFinancialInstrument instead of an
     * Instrument.
     */
    void onBar(IFinancialInstrument instrument, Period period, OfferSide offerSide, IBar bar);
}
