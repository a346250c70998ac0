package com.dalralix.charts.data.datacache.shift;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.LiveFeedListener;

/**
 * Builds candles of one period from candles of shorter periods given in time order: a candle is
 * passed to the listener when a given candle reaches its end, or when one of a later candle comes.
 */
public class MultiperiodCandleCreator {
    private final LiveFeedListener listener;
    private final Instrument instrument;
    private final Period period;
    private final OfferSide side;
    private CandleData candle;

    public MultiperiodCandleCreator(LiveFeedListener listener, Instrument instrument, Period period, OfferSide side) {
        this.listener = listener;
        this.instrument = instrument;
        this.period = period;
        this.side = side;
    }

    /**
     * Sources must arrive in time order. A source that belongs to a later candle first sends the
     * one still open, even if that candle never reached its end.
     */
    public void analyse(CandleData source, Period sourcePeriod) {
        long start = DataCacheUtils.getCandleStartFast(period, source.time);
        if (candle != null && candle.time != start) {
            send();
        }
        if (candle == null) {
            // The first source of a candle supplies its open, and later ones only move close, low,
            // high and volume.
            candle = new CandleData(start, source.open, source.close, source.low, source.high, source.vol);
        } else {
            candle.close = source.close;
            candle.low = Math.min(candle.low, source.low);
            candle.high = Math.max(candle.high, source.high);
            candle.vol += source.vol;
        }
        // When the source candle ends at or after the built candle's end, the built candle is
        // complete and is sent at once. For example, the second 30-minute candle of an hour sends
        // the hourly candle without waiting for the next source.
        if (DataCacheUtils.getNextCandleStartFast(sourcePeriod, source.time) >= DataCacheUtils.getNextCandleStartFast(period, start)) {
            send();
        }
    }

    private void send() {
        listener.newCandle(instrument, period, side, candle.time, candle.open, candle.close, candle.low, candle.high, candle.vol);
        // Clearing the candle makes the next source start a new one.
        candle = null;
    }
}
