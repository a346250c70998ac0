/*
 * Forwards live-feed candle and tick events to a LoadingDataListener. This lets a listener written
 * against that interface be registered where a LiveFeedListener is expected.
 */
package com.dalralix.api.history;

import com.dalralix.api.Instrument;
import com.dalralix.api.LoadingDataListener;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;

public class LiveFeedListenerWrapper implements LiveFeedListener {

    private final LoadingDataListener loadingDataListener;

    public LiveFeedListenerWrapper(LoadingDataListener loadingDataListener) {
        this.loadingDataListener = loadingDataListener;
    }

    @Override
    public void newCandle(
        final Instrument instrument,
        final Period period,
        final OfferSide side,
        final long time,
        final double open,
        final double close,
        final double low,
        final double high,
        final double vol
    ) {
        // All arguments pass through unchanged and in the same order, including close before low
        // and high.
        loadingDataListener.newBar(instrument, period, side, time, open, close, low, high, vol);
    }

    @Override
    public void newTick(
        final Instrument instrument,
        final TickData tick
    ) {
        // Unpacks the TickData fields, so the target receives time, ask, bid and their two volumes
        // as separate values.
        loadingDataListener.newTick(instrument, tick.time, tick.ask, tick.bid, tick.askVol, tick.bidVol);
    }

}
