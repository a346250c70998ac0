package com.dalralix.charts.dataprovider.data;

import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.TickData;

import java.util.ArrayList;
import java.util.List;

/**
 * One period of a tick chart, a second: the ask and bid candles of its ticks and the ticks
 * themselves (none for a flat second). Its time is the second's start; its prices are those of
 * its last tick, or the candles' closes, and its volumes the candles' volumes.
 */
public class AlignedTickData extends TickData {
    private CandleData askCandle;
    private CandleData bidCandle;
    private List<TickData> ticks;

    public AlignedTickData(TickData tick, Period alignmentPeriod) {
        // Both candles start at the alignment period's candle start: a tick at 1750 ms with a
        // one-second period gives a candle at 1000.
        this(candle(tick, tick.ask, tick.askVol, alignmentPeriod), candle(tick, tick.bid, tick.bidVol, alignmentPeriod));
        ticks = new ArrayList<>();
        ticks.add(tick);
    }

    public AlignedTickData(CandleData askCandle, CandleData bidCandle) {
        // Leaves ticks null, which marks a flat second. askCandle must not be null.
        super(askCandle.time, askCandle.close, bidCandle.close, askCandle.vol, bidCandle.vol);
        this.askCandle = askCandle;
        this.bidCandle = bidCandle;
    }

    private static CandleData candle(TickData tick, double price, double volume, Period alignmentPeriod) {
        return new CandleData(DataCacheUtils.getCandleStartFast(alignmentPeriod, tick.time), price, price, price, price, volume);
    }

    public CandleData getAskCandle() {
        return askCandle;
    }

    public CandleData getBidCandle() {
        return bidCandle;
    }

    public CandleData getAskOrBidCandle() {
        return askCandle != null ? askCandle : bidCandle;
    }

    /**
     * The ticks of the second; null for a flat second.
     */
    public List<TickData> getTicks() {
        return ticks;
    }

    public boolean hasTicks() {
        return ticks != null && !ticks.isEmpty();
    }

    /**
     * Adds a tick of the second: the candles take its prices and volumes.
     */
    public void addTick(TickData tick, Period alignmentPeriod) {
        // In a flat second, the first tick replaces the candles it was built with.
        if (ticks == null) {
            ticks = new ArrayList<>();
            askCandle = candle(tick, tick.ask, tick.askVol, alignmentPeriod);
            bidCandle = candle(tick, tick.bid, tick.bidVol, alignmentPeriod);
        } else {
            add(askCandle, tick.ask, tick.askVol);
            add(bidCandle, tick.bid, tick.bidVol);
        }
        ticks.add(tick);
        // Prices follow the last tick.
        ask = tick.ask;
        bid = tick.bid;
        // Volumes are the candle totals, not the tick's: ask volumes 2 and 3 give askVol 5.
        askVol = askCandle.vol;
        bidVol = bidCandle.vol;
    }

    private static void add(CandleData candle, double price, double volume) {
        // The close takes the price, and low and high widen to take it in.
        candle.close = price;
        candle.low = Math.min(candle.low, price);
        candle.high = Math.max(candle.high, price);
        candle.vol += volume;
    }

    public void addTicks(List<TickData> newTicks, Period alignmentPeriod) {
        for (TickData tick : newTicks) {
            addTick(tick, alignmentPeriod);
        }
    }

    @Override
    public AlignedTickData clone() {
        AlignedTickData clone = (AlignedTickData) super.clone();
        clone.askCandle = askCandle.clone();
        clone.bidCandle = bidCandle.clone();
        // A new list, so adding ticks to the clone does not change this one's list; the tick
        // objects are shared.
        clone.ticks = ticks == null ? null : new ArrayList<>(ticks);
        return clone;
    }
}
