package com.dalralix.charts.data.datacache.shift;

import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;

import java.util.List;

/**
 * The candles of one period from the start of one candle to the start of another, both
 * included, and, once read, the candles themselves.
 */
public class ShiftIntervalBean {
    private final Period period;
    private final long from;
    /**
     * Only to can change, so mergeBeans can extend an interval in place while from keeps its sort
     * position.
     */
    private long to;
    /**
     * Stays null until candles are read; getCandleBeanUnionList sets a fresh list.
     */
    private List<CandleData> candles;

    public ShiftIntervalBean(Period period, long from, long to) {
        this.period = period;
        this.from = from;
        this.to = to;
    }

    public Period getPeriod() {
        return period;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public List<CandleData> getCandles() {
        return candles;
    }

    public void setCandles(List<CandleData> candles) {
        this.candles = candles;
    }

    @Override
    public String toString() {
        return period + " " + from + " - " + to;
    }
}
