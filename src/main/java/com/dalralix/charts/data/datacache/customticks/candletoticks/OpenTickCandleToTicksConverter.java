package com.dalralix.charts.data.datacache.customticks.candletoticks;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.TickData;

/**
 * One tick at the open price and the start of the candle.
 */
public class OpenTickCandleToTicksConverter implements ICandleToTicksConverter {

    public OpenTickCandleToTicksConverter(Instrument instrument, OfferSide side) {
    }

    @Override
    public TickData[] splitCandle(long time, double open, double high, double low, double close, double volume) {
        // Ask and bid both take the open; each volume is the whole candle volume.
        return new TickData[] {new TickData(time, open, open, volume, volume)};
    }
}
