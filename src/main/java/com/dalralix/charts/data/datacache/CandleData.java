/*
 * Mutable candle. Its prices and volume sit in public fields that the IBar getters and the setters
 * read and write directly. clone copies all fields, including the time held by Data. Since they
 * are all primitives, a clone can be changed without touching the original.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.api.IBar;

/**
 * A candle of one side; the volume is in millions.
 */
public class CandleData extends Data implements IBar, Cloneable {
    public double open;
    public double close;
    public double low;
    public double high;
    public double vol;

    /**
     * Arguments come in open, close, low, high order, not open-high-low-close. Swapping them
     * silently mislabels prices.
     */
    public CandleData(long time, double open, double close, double low, double high, double vol) {
        super(time);
        this.open = open;
        this.close = close;
        this.low = low;
        this.high = high;
        this.vol = vol;
    }

    @Override
    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public void setVolume(double vol) {
        this.vol = vol;
    }

    @Override
    public double getClose() {
        return close;
    }

    @Override
    public double getLow() {
        return low;
    }

    @Override
    public double getHigh() {
        return high;
    }

    @Override
    public double getVolume() {
        return vol;
    }

    @Override
    public CandleData clone() {
        try {
            return (CandleData) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable. Wrapping it lets clone declare
            // no checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // For example, "CandleData(1000, O 1.1, C 1.2, L 1.0, H 1.3, V 5.0)".
        return "CandleData(" + time + ", O " + open + ", C " + close + ", L " + low + ", H " + high + ", V " + vol + ")";
    }
}
