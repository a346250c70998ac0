package com.dalralix.charts.data.datacache.customticks.candletoticks;

import com.dalralix.charts.data.datacache.TickData;

/**
 * Turns a candle into ticks, in time order, that share its volume.
 */
public interface ICandleToTicksConverter {
    /**
     * time is the candle start; every converter here returns at least one tick.
     */
    TickData[] splitCandle(long time, double open, double high, double low, double close, double volume);
}
