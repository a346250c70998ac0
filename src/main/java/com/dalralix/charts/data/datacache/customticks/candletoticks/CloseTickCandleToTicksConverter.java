/*
 * Turns a candle into one tick carrying the close price on both sides and the whole volume, timed
 * at the candle's last millisecond.
 */
package com.dalralix.charts.data.datacache.customticks.candletoticks;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.TickData;

/**
 * One tick at the close price and the last millisecond of the candle.
 */
public class CloseTickCandleToTicksConverter implements ICandleToTicksConverter {
    private final Period period;

    public CloseTickCandleToTicksConverter(Instrument instrument, OfferSide side, Period period) {
        this.period = period;
    }

    @Override
    public TickData[] splitCandle(long time, double open, double high, double low, double close, double volume) {
        // One millisecond before the next candle's start: a one-minute candle at 60000 whose next
        // start is 120000 gives a tick at 119999.
        long end = DataCacheUtils.getNextCandleStartFast(period, time) - 1;
        return new TickData[] {new TickData(end, close, close, volume, volume)};
    }
}
