/*
 * Passes on to the wrapped tick listener only the first tick it receives, and after that just
 * records the latest tick. Setting the last known tick back to null re-arms the forwarding, so the
 * next tick is passed on again.
 */
package com.dalralix.charts.dataprovider.util;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.listener.TickFeedListener;

public class FirstTickNotifier implements LiveFeedListener {

    private final TickFeedListener liveFeedListener;

    private TickData lastKnownTick;

    public FirstTickNotifier(TickFeedListener liveFeedListener) {
        this.liveFeedListener = liveFeedListener;
    }

    @Override
    public void newTick(Instrument instrument, TickData tick) {
        // Captured before the overwrite below, since after it the field no longer shows whether
        // this was the first tick.
        boolean lastTickWasNull = lastKnownTick == null;

        lastKnownTick = tick;

        if (lastTickWasNull) {
            liveFeedListener.newTick(instrument, tick);
        }
    }

    @Override
    public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low, double high, double vol) {
    }

    public TickData getLastKnownTick() {
        return lastKnownTick;
    }

    public void setLastKnownTick(TickData lastKnownTick) {
        this.lastKnownTick = lastKnownTick;
    }
}
