/*
 * Base for buffered data providers whose bars are price aggregations built on candles of a period
 * that subclasses supply. It fixes the buffer, request and progress listener types, computes
 * cumulative volume and steps times to neighbouring candle starts of that period. Two bars count
 * as neighbours when the gap between them is small, or when only holidays under three days long
 * separate them. Bar lists are consistent only while bar times strictly increase.
 */
package com.dalralix.charts.dataprovider.timed;

import com.dalralix.api.Period;
import com.dalralix.api.Unit;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.dataprovider.data.DataCountRequest;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.AbstractBufferedPriceRangeSequence;
import com.dalralix.charts.dataprovider.listener.ITimedDataCacheLoadListener;
import com.dalralix.charts.dataprovider.listener.TimedDataCacheLoadingProgressListener;
import com.dalralix.charts.dataprovider.util.buffer.ITimedDataShiftableBuffer;
import com.dalralix.charts.dataprovider.util.buffer.PriceAggregationShiftableBuffer;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class AbstractBufferedPriceRangeDataProvider<T extends AbstractPriceAggregationData, S extends AbstractBufferedPriceRangeSequence<T>>
        extends
        AbstractBufferedTimedDataProvider<T, S, TimedDataCacheRequest<T>, TimedDataCacheLoadingProgressListener<T, TimedDataCacheRequest<T>>> {

    /**
     * Base allowed gap of one minute in milliseconds, the unit of the bar times compared in
     * areNeighbours; a quarter is added to it before use.
     */
    public static final long MAX_TIME_INTERVAL_BETWEEN_TWO_BARS = 60000;

    public AbstractBufferedPriceRangeDataProvider(TimedDataDescriptor dataDescriptor, int maxNumberOfDatas,
            Long lastTime, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
        super(dataDescriptor, maxNumberOfDatas, lastTime, feedDataProvider, cacheChangeTracker);
    }

    protected abstract Period getBarsBasedOnCandlesPeriod();

    @Override
    protected double[] extractVolumeOffsets(ITimedDataShiftableBuffer<T> mainBuffer) {
        // Running total of volume: entry i is the sum of the volumes of bars 0 to i, e.g. volumes
        // 2, 3, 5 give 2, 5, 10.
        int size = mainBuffer.getSize();
        double[] volumeOffsets = new double[size];

        for (int i = 0; i < volumeOffsets.length; ++i) {
            volumeOffsets[i] = mainBuffer.get(i).getVolume() + (i > 0 ? volumeOffsets[i - 1] : 0.);
        }
        return volumeOffsets;
    }

    /**
     * Previous and next data starts are the neighbouring candle starts of the base period, not of
     * the bars themselves.
     */
    @Override
    protected long getPreviousDataStart(long time) {
        Period barsBasedOnCandlesPeriod = getBarsBasedOnCandlesPeriod();
        return getPreviousCandleTime(time, barsBasedOnCandlesPeriod);
    }

    @Override
    protected long getNextDataStart(long time) {
        Period barsBasedOnCandlesPeriod = getBarsBasedOnCandlesPeriod();
        return getNextCandleTime(time, barsBasedOnCandlesPeriod);
    }

    @Override
    protected ITimedDataShiftableBuffer<T> createMainBuffer(int maxNumberOfDatas, int bufferSizeMultiplier) {
        // Main buffer capacity is maxNumberOfDatas times bufferSizeMultiplier, e.g. 500 and 3 give
        // 1500.
        return new PriceAggregationShiftableBuffer<T>(maxNumberOfDatas * bufferSizeMultiplier);
    }

    @Override
    protected ITimedDataShiftableBuffer<T> createLatestDataBuffer(int size) {
        return new PriceAggregationShiftableBuffer<T>(size);
    }

    @Override
    protected TimedDataCacheRequest<T> createDataCacheRequest(TimedDataDescriptor dataDescriptor,
            DataCountRequest dataCountRequest) {
        return new TimedDataCacheRequest<T>(dataDescriptor, dataCountRequest);
    }

    @Override
    protected TimedDataCacheLoadingProgressListener<T, TimedDataCacheRequest<T>> createDataCacheLoadingListener(
            TimedDataCacheRequest<T> dataCacheLoadRequest,
            ITimedDataCacheLoadListener<T, TimedDataCacheRequest<T>> dataCacheLoadListener) {
        return new TimedDataCacheLoadingProgressListener<T, TimedDataCacheRequest<T>>(dataCacheLoadRequest,
                dataCacheLoadListener);
    }

    /**
     * Uses the time the previous bar finished as its end, falling back to getEndTime when that
     * value is not positive or equals Long.MAX_VALUE.
     */
    @Override
    protected boolean areNeighbours(T previousBar, T currentBar) {
        long previousBarEndTime = previousBar.getElementTimeFinishedCurrentBar();
        if (previousBarEndTime <= 0 || previousBarEndTime >= Long.MAX_VALUE) {
            previousBarEndTime = previousBar.getEndTime();
        }

        long nextBarStartTime = currentBar.getTime();

        // A small gap is enough, e.g. with a one-minute base period the limit is 75000, so bars 70
        // seconds apart are neighbours.
        if (Math.abs(nextBarStartTime - previousBarEndTime) < getMaxTimeIntervalBetweenTwoBars()) {
            return true;
        }

        // Otherwise step one base candle back from the new bar and one forward from the previous
        // bar's end; if both points are holidays for the instrument and lie under three days
        // apart, the gap is a holiday break and the bars still count as neighbours.
        Period barsBasedOnCandlesPeriod = getBarsBasedOnCandlesPeriod();
        long theTimeBeforeLatestBarStart = getPreviousCandleTime(nextBarStartTime, barsBasedOnCandlesPeriod);
        long theTimeAfterLastBarFromBuffer = getNextCandleTime(previousBarEndTime, barsBasedOnCandlesPeriod);

        ClientHolidayScheduleService holidayScheduleService = feedDataProvider.getHolidayScheduleService();

        if (holidayScheduleService.isHoliday(dataDescriptor.getInstrument(), theTimeBeforeLatestBarStart) && holidayScheduleService.isHoliday(dataDescriptor.getInstrument(), theTimeAfterLastBarFromBuffer)) {
            if (theTimeBeforeLatestBarStart - theTimeAfterLastBarFromBuffer < TimeUnit.DAYS.toMillis(3)) {
                return true;
            }
        }

        return false;
    }

    /**
     * For TICK the result is one unit later; otherwise the time is floored to its candle start and
     * moved to the next candle.
     */
    protected long getNextCandleTime(long time, Period period) {
        if (Period.TICK.equals(period)) {
            return time + 1; 
        } 

        long candleTime = DataCacheUtils.getCandleStartFast(period, time);
        return DataCacheUtils.getNextCandleStartFast(period, candleTime);
    }

    /**
     * Mirror of getNextCandleTime: one unit earlier for TICK, else the candle before the one
     * containing the time.
     */
    protected long getPreviousCandleTime(long time, Period period) {
        if (Period.TICK.equals(period)) {
            return time - 1; 
        } 

        long candleTime = DataCacheUtils.getCandleStartFast(period, time);
        return DataCacheUtils.getPreviousCandleStartFast(period, candleTime);
    }

    /**
     * Returns the index of the first bar whose time is not after the previous bar's time, or -1
     * when times strictly increase; e.g. times 10, 20, 20 give 2, and empty or single-bar lists
     * give -1.
     */
    @Override
    protected int isConsistent(List<T> data) {
        T previousBar = null;
        for (int i = 0; i < data.size(); ++i) {
            T bar = data.get(i);
            if (previousBar != null && previousBar.getTime() >= bar.getTime()) {
                return i;
            }
            previousBar = bar;
        }
        return -1;
    }

    /**
     * Millisecond, second and minute units and TICK share the 60000 base; other periods use their
     * own interval. A quarter is added, e.g. an interval of 3600000 becomes 4500000.
     */
    protected long getMaxTimeIntervalBetweenTwoBars(Period period) {
        long result = 0;
        if (Unit.Millisecond.equals(period.getUnit()) || Unit.Second.equals(period.getUnit()) || Unit.Minute.equals(period.getUnit()) || Period.TICK.equals(period)) {
            result = MAX_TIME_INTERVAL_BETWEEN_TWO_BARS;
        } else {
            result = period.getInterval();
        }
        result += result / 4;

        return result;
    }

    protected long getMaxTimeIntervalBetweenTwoBars() {
        Period period = getBarsBasedOnCandlesPeriod();
        long result = getMaxTimeIntervalBetweenTwoBars(period);

        return result;
    }

    /**
     * Reports the base candle period supplied by the subclass.
     */
    @Override
    protected Period getPeriod() {
        return getBarsBasedOnCandlesPeriod();
    }

    @Override
    protected long getEndTime(T data) {
        return data.getEndTime();
    }
}
