/*
 * Holds one Consumer and hands it each TickData from the live feed, unchanged and on the calling
 * thread. The instrument argument is dropped, so a consumer shared by several instruments cannot
 * tell their ticks apart.
 */
package com.dalralix.api.history;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;

import java.util.function.Consumer;

/**
 * Adapts tick events from the live feed into a callback taking the tick; candles are ignored.
 */
public class TickLiveFeedListener implements LiveFeedListener {

    private final Consumer<ITick> consumer;

    public TickLiveFeedListener(Consumer<ITick> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void newTick(Instrument instrument, TickData tick) {
        consumer.accept(tick);
    }

    @Override
    public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low, double high, double vol) {
    }
}
