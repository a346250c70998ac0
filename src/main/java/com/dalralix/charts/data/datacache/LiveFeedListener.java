/*
 * Two callbacks, one for each kind of data; a listener that wants only one kind leaves the other
 * empty, as the live candle feed in this package does.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;

/**
 * Receives ticks and candles, live or loaded.
 */
public interface LiveFeedListener {
    void newTick(Instrument instrument, TickData tick);

    void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close,
            double low, double high, double vol);
}
