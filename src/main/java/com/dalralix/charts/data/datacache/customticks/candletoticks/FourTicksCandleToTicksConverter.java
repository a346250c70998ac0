package com.dalralix.charts.data.datacache.customticks.candletoticks;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.TickData;

/**
 * Four ticks spread evenly over the candle: the open, the extreme nearer to the open, the other
 * extreme and the close, each with a quarter of the volume.
 */
public class FourTicksCandleToTicksConverter implements ICandleToTicksConverter {
    private final Period period;

    public FourTicksCandleToTicksConverter(Instrument instrument, OfferSide side, Period period) {
        this.period = period;
    }

    @Override
    public TickData[] splitCandle(long time, double open, double high, double low, double close, double volume) {
        // Integer division: for a length of 59 999 ms the step is 19 999, so the close tick falls
        // at 59 997.
        long step = (DataCacheUtils.getNextCandleStartFast(period, time) - 1 - time) / 3;
        // Ties go to the high: open 10, high 12, low 8 visits the high first.
        boolean highFirst = high - open <= open - low;
        double[] prices = {open, highFirst ? high : low, highFirst ? low : high, close};
        TickData[] ticks = new TickData[4];
        for (int i = 0; i < 4; i++) {
            ticks[i] = new TickData(time + i * step, prices[i], prices[i], volume / 4, volume / 4);
        }
        return ticks;
    }
}
