/*
 * Turns live-feed candle callbacks into calls on a consumer supplied by the caller, keyed by
 * candle time, and ignores ticks.
 */
package com.dalralix.api.history;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;

import java.util.function.BiConsumer;

public class CandleLiveFeedListener implements LiveFeedListener {

    BiConsumer<Long, CandleData> consumer;

    public CandleLiveFeedListener(BiConsumer<Long, CandleData> consumer) {
        this.consumer = consumer;
    }

    /**
     * Does nothing, so tick updates never reach the consumer.
     */
    @Override
    public void newTick(Instrument instrument, TickData tick) {
    }

    @Override
    public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low, double high, double vol) {
        // Instrument, period and side are dropped, so the consumer can tell candles apart only by
        // their time.
        CandleData bar = new CandleData(time, open, close, low, high, vol);
        consumer.accept(time, bar);
    }
}
