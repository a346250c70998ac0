/*
 * Rescales candle and tick values in place for splits dated after each element's time: prices are
 * divided by the split ratio and volumes multiplied by it, with rounding to the given scale after
 * every split. applySplitsToData sends each element to the candle or tick routine, and each
 * routine walks the split set in its iteration order, so several splits compound.
 */
package com.dalralix.charts.data.datacache.splits;

import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.Data;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds2.greed.util.RoundUtils;

import java.util.Set;

class SplitsUtils {

    final static void applySplitsToData(Set<SplitUnit> splits, Long lastSplitTime, Data[] data,
                                        int roundingScale) {

        // Only the first element's time is compared: with the last split at 1000 and data[0] at
        // 1200, the whole array is returned unchanged.
        long dataFrom = data[0].getTime();
        if (dataFrom > lastSplitTime ) {
            return;
        }
        // Null elements are skipped; an element of any other type throws, after the elements
        // before it have already been adjusted.
        for (Data d : data) {
            if (d == null) {
                continue;
            }
            if (d instanceof CandleData) {
                applySplitsForCandle(splits, (CandleData) d, roundingScale);
                continue;
            }
            if (d instanceof TickData) {
                applySplitsForTicks(splits, (TickData) d, roundingScale);
                continue;
            }
            throw new IllegalArgumentException("Unrecognized data type for splits: [" + d + "]");
        }
    }

    private static final void applySplitsForCandle(Set<SplitUnit> splits, CandleData candle, int scale) {
        splits.stream().forEachOrdered(splitUnit -> {
            // The test is strictly later, so a candle at the split time itself is not adjusted.
            // Example: ratios 2 then 3, both after the candle, turn an open of 60 into 10 and a
            // volume of 100 into 600.
            if (splitUnit.getSplitDateUTC() > candle.getTime()) {
                double splitRatio = splitUnit.getSplitRatio();
                candle.setOpen(RoundUtils.round(candle.getOpen() / splitRatio, scale));
                candle.setHigh(RoundUtils.round(candle.getHigh() / splitRatio, scale));
                candle.setLow(RoundUtils.round(candle.getLow() / splitRatio, scale));
                candle.setClose(RoundUtils.round(candle.getClose() / splitRatio, scale));
                candle.setVolume(RoundUtils.round(candle.getVolume() * splitRatio, scale));
            }
        });
    }

    private static final void applySplitsForTicks(Set<SplitUnit> splits, TickData tick, int scale) {
        splits.stream().forEachOrdered(splitUnit -> {
            // Same strict test as for candles; the top-of-book fields and each depth level are
            // scaled, and absent depth arrays are skipped.
            if (splitUnit.getSplitDateUTC() > tick.getTime()) {
                double splitRatio = splitUnit.getSplitRatio();
                // Ask/bid one level
                tick.ask = RoundUtils.round(tick.getAsk() / splitRatio, scale);
                tick.bid = RoundUtils.round(tick.getBid() / splitRatio, scale);
                tick.askVol = RoundUtils.round(tick.getAskVolume() * splitRatio, scale);
                tick.bidVol = RoundUtils.round(tick.getBidVolume() * splitRatio, scale);
                // Asks and bids (multi level)
                if (tick.asks != null) {
                    for (int x = 0; x < tick.asks.length; x++) {
                        tick.asks[x] = RoundUtils.round(tick.asks[x] / splitRatio, scale);
                    }
                }
                if (tick.bids != null) {
                    for (int x = 0; x < tick.bids.length; x++) {
                        tick.bids[x] = RoundUtils.round(tick.bids[x] / splitRatio, scale);
                    }
                }
                // Ask/bid volumes (multi level)
                if (tick.askVolumes != null) {
                    for (int x = 0; x < tick.askVolumes.length; x++) {
                        tick.askVolumes[x] = RoundUtils.round(tick.askVolumes[x] * splitRatio, scale);
                    }
                }
                if (tick.bidVolumes != null) {
                    for (int x = 0; x < tick.bidVolumes.length; x++) {
                        tick.bidVolumes[x] = RoundUtils.round(tick.bidVolumes[x] * splitRatio, scale);
                    }
                }
            }
        });
    }
}
