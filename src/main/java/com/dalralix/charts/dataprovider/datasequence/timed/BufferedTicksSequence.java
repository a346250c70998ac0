/*
 * Holds a buffered window of ticks together with parallel ask and bid one-second candle arrays,
 * each with its own count of extra items outside the visible range. Price bounds come from the
 * ticks' ask and bid values. Time bounds, interval count and index conversion come from the ask
 * candles with the one-second extras removed. Lookups find the tick nearest a time and a candle
 * index by time.
 */
package com.dalralix.charts.dataprovider.datasequence.timed;

import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;

public class BufferedTicksSequence extends AbstractBufferedTimedDataSequence<TickData> {

    private final CandleData[] oneSecCandlesAsk;
    private final CandleData[] oneSecCandlesBid;

    private final int oneSecExtraBefore;
    private final int oneSecExtraAfter;

    public BufferedTicksSequence() {
        // The empty sequence has no candles, zero extras and -1 data location indices, so getFrom
        // and getTo both return -1.
        this(new TickData[0], new long[0], null, false, false, 0, 0, new CandleData[0], new CandleData[0], 0, 0, -1, -1);
    }

    public BufferedTicksSequence(TickData[] data, long[] timeData, double[] volumeOffsets, boolean latestDataIncluded,
            boolean latestTimeIncluded, int extraBefore, int extraAfter, CandleData[] oneSecCandlesAsk, CandleData[] oneSecCandlesBid,
            int oneSecExtraBefore, int oneSecExtraAfter, int dataLocationFromIndex, int dataLocationToIndex) {
        super(data, timeData, volumeOffsets, latestDataIncluded, latestTimeIncluded, extraBefore, extraAfter,
                dataLocationFromIndex, dataLocationToIndex);
        this.oneSecCandlesAsk = oneSecCandlesAsk;
        this.oneSecCandlesBid = oneSecCandlesBid;
        this.oneSecExtraBefore = oneSecExtraBefore;
        this.oneSecExtraAfter = oneSecExtraAfter;
        // The one-second fields are assigned before calculateMinMax runs, so any overridden method
        // it reaches already sees them set.
        calculateMinMax();
    }

    @Override
    protected void doCalculateMinMax() {
        if (data.length == 0) {
            return;
        }
        // When extras exist, the scan keeps one extra tick on each side of the visible ticks: with
        // 10 ticks, 3 extra before and 2 after, it covers indices 2 to 8.
        int startIndex = extraBefore > 0 ? extraBefore - 1 : 0;
        int endIndex = data.length - 1 - (extraAfter > 0 ? extraAfter - 1 : 0);
        TickData tick = data[startIndex];
        min = Math.min(tick.ask, tick.bid);
        max = Math.max(tick.ask, tick.bid);
        for (int i = startIndex + 1; i <= endIndex; i++) {
            tick = data[i];
            double low = Math.min(tick.ask, tick.bid);
            double high = Math.max(tick.ask, tick.bid);
            min = Math.min(min, low);
            max = Math.max(max, high);
        }
        // A flat range is widened by one so min and max never coincide.
        if (max == min) {
            max = max + 1;
        }
    }

    @Override
    protected int toRelativeIndex(int index) {
        // Inverse of fromRelativeIndex: relative index 0 is the first one-second candle after the
        // leading extras, offset by the data location start.
        return index - dataLocationFromIndex - oneSecExtraBefore;
    }

    @Override
    protected int fromRelativeIndex(int index) {
        return dataLocationFromIndex + oneSecExtraBefore + index;
    }

    @Override
    protected int intervalsCount() {
        // Counts only the visible one-second candles.
        return oneSecCandlesAsk.length - oneSecExtraBefore - oneSecExtraAfter;
    }

    @Override
    public long getFrom() {
        // Reads the first visible ask candle, or returns -1 when the extras take up the whole
        // array.
        return oneSecCandlesAsk.length > oneSecExtraBefore + oneSecExtraAfter ? oneSecCandlesAsk[oneSecExtraBefore].getTime() : -1;
    }

    @Override
    public long getTo() {
        return oneSecCandlesAsk.length > (oneSecExtraBefore + oneSecExtraAfter)
                ? oneSecCandlesAsk[oneSecCandlesAsk.length - 1 - oneSecExtraAfter].getTime()
                : -1;
    }

    @Override
    public boolean isInProgressDataVisible() {
        // True only when the latest data is included and no one-second candles trail the visible
        // range.
        return latestDataIncluded && oneSecExtraAfter == 0;
    }

    public CandleData[] getOneSecCandlesAsk() {
        return oneSecCandlesAsk;
    }

    public CandleData[] getOneSecCandlesBid() {
        return oneSecCandlesBid;
    }

    public int getOneSecExtraBefore() {
        return oneSecExtraBefore;
    }

    public int getOneSecExtraAfter() {
        return oneSecExtraAfter;
    }

    public TickData getNearestTickToTheLeftOf(long time) {
        // Scans from the end, so it returns the highest-index tick whose time is at or before the
        // given time, or null if every tick is later.
        for (int i = data.length - 1; i >= 0; i--) {
            if (data[i].time <= time) {
                return data[i];
            }
        }
        return null;
    }

    public TickData getNearestTickTo(long time) {
        if (data.length == 0) {
            return null;
        }
        if (data[0].time > time) {
            return data[0];
        } else {
            for (int i = 1; i < data.length; i++) {
                if (data[i].time > time) {
                    // Ties go to the earlier tick: with ticks at 100 and 110 and time 105, both
                    // gaps are 5, so the tick at 100 is returned.
                    if (data[i].time - time >= time - data[i - 1].time) {
                        return data[i - 1];
                    } else {
                        return data[i];
                    }
                }
            }
        }
        // Reached when no tick is later than the time, so the last tick is the nearest.
        return data[data.length - 1];
    }

    public int indexOfOneSecCandles(long time, boolean withExtra) {
        if (oneSecCandlesAsk.length == 0) {
            return -1;
        }
        int index = TimeDataUtils.approximateTimeIndex(oneSecCandlesAsk, time);
        // Removing the leading extras can make the result negative when the time falls among them,
        // while a -1 from the lookup is passed through unchanged.
        if (!withExtra && index > -1) {
            index = index - oneSecExtraBefore;
        }
        return index;
    }

}
