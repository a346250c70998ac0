package com.dalralix.charts.data.datacache;

import com.dalralix.api.Period;

import java.util.List;

/**
 * Builds candles from ticks as they come, for each period of {@link Period#values()} whose slot is
 * given.
 */
public class IntraperiodCandlesGenerator {

    /**
     * Adds the tick to the candles forming in generatedCandles, indexed by period ordinal: an
     * empty slot or a candle of an earlier period start is replaced by new candles from the tick,
     * and a replaced candle is added to formedCandles as {period, ask candle, bid candle}.
     */
    public static void addTickToCandles(long time, double ask, double bid, double askVolume, double bidVolume,
            IntraPeriodCandleData[][] generatedCandles, List<Object[]> formedCandles) {
        Period[] periods = Period.values();
        // Slot i belongs to periods[i], so the array must be no longer than Period.values().
        for (int i = 0; i < generatedCandles.length; i++) {
            IntraPeriodCandleData[] candles = generatedCandles[i];
            // A null slot marks a period that is not built. Tick-based periods have no time start
            // and are skipped.
            if (candles == null || periods[i].isTickBasedPeriod()) {
                continue;
            }
            long candleStart = DataCacheUtils.getCandleStartFast(periods[i], time);
            // The same start means the tick falls in the forming candle. A slot of another length
            // is replaced without being reported.
            if (candles.length == 2 && candles[0].time == candleStart) {
                add(candles[0], ask, askVolume);
                add(candles[1], bid, bidVolume);
                continue;
            }
            if (candles.length == 2) {
                formedCandles.add(new Object[] {periods[i], candles[0], candles[1]});
            }
            // The tick's price becomes open, close, low and high of the new candle.
            generatedCandles[i] = new IntraPeriodCandleData[] {
                    new IntraPeriodCandleData(false, candleStart, ask, ask, ask, ask, askVolume),
                    new IntraPeriodCandleData(false, candleStart, bid, bid, bid, bid, bidVolume)};
        }
    }

    /**
     * Open is kept; volume adds up across the candle's ticks.
     */
    private static void add(IntraPeriodCandleData candle, double price, double volume) {
        candle.close = price;
        candle.low = Math.min(candle.low, price);
        candle.high = Math.max(candle.high, price);
        candle.vol += volume;
    }
}
