package com.dalralix.charts.data.datacache;

/**
 * A candle built from ticks within its period; flat when no tick fell in it.
 */
public class IntraPeriodCandleData extends CandleData {
    /**
     * Set once, at construction. The generator here always builds candles with false.
     */
    private final boolean flat;

    public IntraPeriodCandleData(boolean flat, long time, double open, double close, double low, double high, double vol) {
        super(time, open, close, low, high, vol);
        this.flat = flat;
    }

    public boolean isFlat() {
        return flat;
    }
}
