/*
 * Serves tick data to charts as one-second buckets. Each AlignedTickData holds an ask and a bid
 * one-second candle plus the ticks that fell in that second. History arrives as raw ticks and
 * paired ask/bid candles, which constructResult merges into buckets, stopping at the in-progress
 * start. Live ticks come through liveTickListener, and addInProgressDataToEnd folds same-second
 * data into the buffer's last bucket. The other overrides give the base class one-second time
 * steps, volume offsets, consistency and neighbour checks, and sequences that expose both buckets
 * and raw ticks.
 */
package com.dalralix.charts.dataprovider.timed;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;
import com.dalralix.charts.data.datacache.wrapper.ITimeInterval;
import com.dalralix.charts.data.datacache.wrapper.TimeInterval;
import com.dalralix.charts.dataprovider.concurrent.IAccess;
import com.dalralix.charts.dataprovider.data.AlignedTickData;
import com.dalralix.charts.dataprovider.data.DataCountRequest;
import com.dalralix.charts.dataprovider.data.TickCacheRequest;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedTicksSequence;
import com.dalralix.charts.dataprovider.listener.ITimedDataCacheLoadListener;
import com.dalralix.charts.dataprovider.listener.TickCacheLoadingProgressListener;
import com.dalralix.charts.dataprovider.util.buffer.ITimedDataShiftableBuffer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.threeten.extra.Interval;

public class BufferedTicksProvider extends AbstractBufferedTimedDataProvider<
        TickData, BufferedTicksSequence, TickCacheRequest, TickCacheLoadingProgressListener> {

    /**
     * Returned by getEmptyDataSequence, so every empty result from this provider is the same
     * instance.
     */
    private final BufferedTicksSequence EMPTY_DATA_SEQUENCE = new BufferedTicksSequence();

    /**
     * Width of every bucket; alignment, neighbour tests and next/previous steps in this class all
     * use it.
     */
    private static final Period TICKS_ALIGNMENT_PERIOD = Period.ONE_SEC;

    /**
     * Subscribed and unsubscribed per instrument by addInProgressDataListeners and
     * removeInProgressDataListeners. Only ticks are handled; candles pushed by the feed are
     * ignored.
     */
    private final LiveFeedListener liveTickListener = new LiveFeedListener() {

        @Override
        public void newTick(Instrument instrument, TickData tick) {
            AlignedTickData lastAlignedTick = null;
            // The buffer is held only long enough to read its last bucket; the access is closed
            // before the new bucket is built and handed on.
            try (IAccess<ITimedDataShiftableBuffer<TickData>> access = latestDataBufferAccessManager.getAccess()) {
                ITimedDataShiftableBuffer<TickData> latestDataBuffer = access.getTarget();
                lastAlignedTick = (AlignedTickData) latestDataBuffer.getLast();
            }
            AlignedTickData alignedTick = new AlignedTickData(tick, TICKS_ALIGNMENT_PERIOD);
            // With an empty buffer there is no earlier second to bridge, so the bucket goes on
            // alone; otherwise skipped seconds are filled first.
            if (lastAlignedTick == null) {
                inProgressDataFinished(alignedTick);
            } else {
                TickData[] inProgressData = addFlatsIfNecessary(
                        new TickData[] {alignedTick}, lastAlignedTick);
                inProgressDataFinished(inProgressData);
            }
        }

        @Override
        public void newCandle(Instrument instrument, Period period, OfferSide side, long time,
                double open, double close, double low, double high, double vol) {
        }
    };

    public BufferedTicksProvider(TimedDataDescriptor dataDescriptor, int maxNumberOfDatas,
            Long lastTime, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
        super(dataDescriptor, maxNumberOfDatas, lastTime, feedDataProvider, cacheChangeTracker);
    }

    @Override
    protected void addInProgressDataToEnd(ITimedDataShiftableBuffer<TickData> buffer,
            TickData[] inProgressData) {
        // Walks the incoming buckets in order while their second matches the buffer's last one; i
        // ends at the first bucket of a new second, or at the array length.
        AlignedTickData lastAlignedTick = (AlignedTickData) buffer.getLast();
        int i = 0;
        if (lastAlignedTick != null) {
            for (; i <= inProgressData.length - 1; ++i) {
                AlignedTickData alignedTick = (AlignedTickData) inProgressData[i];
                if (lastAlignedTick.getAskOrBidCandle().getTime() != alignedTick.getAskOrBidCandle().getTime()) {
                    break;
                } else {
                    List<TickData> ticks = alignedTick.getTicks();
                    // A bucket with a null tick list still counts as merged but leaves the last
                    // bucket unchanged.
                    if (ticks != null) {
                        // Ticks are added to a clone, and the clone then replaces the buffer's
                        // last entry through setLast.
                        lastAlignedTick = lastAlignedTick.clone();
                        lastAlignedTick.addTicks(ticks, TICKS_ALIGNMENT_PERIOD);
                        buffer.setLast(lastAlignedTick);
                    }
                }
            }
        }
        if (i < inProgressData.length) {
            // Flats are inserted only when nothing was merged; after a merge, the buckets from
            // index i onward are appended without filler.
            if (i == 0 && lastAlignedTick != null) {
                TickData[] correctedData = addFlatsIfNecessary(inProgressData, lastAlignedTick);
                buffer.addToEnd(correctedData);
            } else {
                buffer.addToEnd(inProgressData, i, inProgressData.length);
            }
        }
    }

    /**
     * Builds filler buckets for each whole second between the last bucket and the first new one.
     * Example: last bucket at second 10 and first new data in second 14; the loop starts at 11,
     * runs while below 14, and emits flats for 11, 12 and 13, then copies the new data after them.
     * A count of zero or less returns the input array itself.
     */
    private TickData[] addFlatsIfNecessary(TickData[] inProgressData, AlignedTickData lastAlignedTick) {
        long previousAlignmentPeriodStartTime = DataCacheUtils.getNextCandleStartFast(TICKS_ALIGNMENT_PERIOD,
                lastAlignedTick.getAskOrBidCandle().getTime());
        long currentAlignmentPeriodStartTime = DataCacheUtils.getCandleStartFast(TICKS_ALIGNMENT_PERIOD,
                inProgressData[0].getTime());
        int count = DataCacheUtils.getCandlesCountBetweenFast(TICKS_ALIGNMENT_PERIOD,
                previousAlignmentPeriodStartTime, currentAlignmentPeriodStartTime) - 1;
        if (count <= 0) {
            return inProgressData;
        } else {
            TickData[] correctedData = new TickData[inProgressData.length + count];
            AlignedTickData previousAlignedTick = lastAlignedTick;
            int i = 0;
            while (previousAlignmentPeriodStartTime < currentAlignmentPeriodStartTime) {
                // Each flat copies its predecessor's close into open, close, low and high with
                // zero volume, and then becomes the predecessor, so a run of flats stays at the
                // last real close.
                CandleData previousAlignmentAskCandle = previousAlignedTick.getAskCandle();
                CandleData previousAlignmentBidCandle = previousAlignedTick.getBidCandle();
                CandleData askCandle = new CandleData(
                        previousAlignmentPeriodStartTime,
                        previousAlignmentAskCandle.close,
                        previousAlignmentAskCandle.close,
                        previousAlignmentAskCandle.close,
                        previousAlignmentAskCandle.close, 0);
                CandleData bidCandle = new CandleData(
                        previousAlignmentPeriodStartTime,
                        previousAlignmentBidCandle.close,
                        previousAlignmentBidCandle.close,
                        previousAlignmentBidCandle.close,
                        previousAlignmentBidCandle.close, 0);
                AlignedTickData emptyAlignedTick = new AlignedTickData(askCandle, bidCandle);
                correctedData[i] = emptyAlignedTick;
                previousAlignedTick = emptyAlignedTick;
                previousAlignmentPeriodStartTime = DataCacheUtils.getNextCandleStartFast(TICKS_ALIGNMENT_PERIOD,
                        previousAlignmentPeriodStartTime);
                ++i;
            }
            System.arraycopy(inProgressData, 0, correctedData, i, inProgressData.length);
            return correctedData;
        }
    }

    @Override
    public TickData doGetInProgressData(boolean load) {
        TickData tick;
        // load picks getOrLoadLastTick instead of getLastTick; when neither returns a tick, null
        // is returned instead of a bucket.
        if (load) {
            tick = feedDataProvider.getOrLoadLastTick(dataDescriptor.getInstrument());
        } else {
            tick = feedDataProvider.getLastTick(dataDescriptor.getInstrument());
        }
        return tick != null ? new AlignedTickData(tick, TICKS_ALIGNMENT_PERIOD) : null;
    }

    @Override
    protected void addInProgressDataListeners() {
        feedDataProvider.subscribeToLiveFeed(dataDescriptor.getInstrument(), liveTickListener);
    }

    @Override
    protected void removeInProgressDataListeners() {
        feedDataProvider.unsubscribeFromLiveFeed(dataDescriptor.getInstrument(), liveTickListener);
    }

    @Override
    protected TickData copy(TickData data) {
        return data.clone();
    }

    @Override
    protected void performDataLoad(
            int numBefore, long time, int numAfter,
            final TickCacheLoadingProgressListener dataCacheLoadingProgressListener) throws Throwable {
        // Collect raw ticks and one-second ask and bid candles from the feed callback; they are
        // used and then emptied in loadingFinished.
        final List<TickData> ticks = new ArrayList<>();
        final List<CandleData> askCandles = new ArrayList<>();
        final List<CandleData> bidCandles = new ArrayList<>();
        final IPercentLoadingProgressListener percentListener = createPercentListener(null);

        // Each requested second delivers one ask and one bid candle, hence the factor 2. Example:
        // a total of 100 with numBefore 30 and numAfter 20 gives 100 / 100 = 1 per candle. A zero
        // numBefore + numAfter makes the divisor zero, and BigDecimal.divide throws
        // ArithmeticException.
        final BigDecimal updateStep = percentListener.getTotalPercent()
                .divide(new BigDecimal((numBefore + numAfter) * 2, mathContext), 10, RoundingMode.HALF_UP);

        dataCacheLoadingProgressListener.setPercentListener(percentListener, null);

        // The anchor time is aligned to the start of its second, and weekends are filtered for
        // this load whatever filter the descriptor holds.
        feedDataProvider.loadTicksDataBeforeAfter(dataDescriptor.getInstrument(), masterInstrument,
                numBefore, numAfter, DataCacheUtils.getCandleStartFast(TICKS_ALIGNMENT_PERIOD, time),
                Filter.WEEKENDS, new LiveFeedListener() {

                    @Override
                    public void newTick(Instrument instrument, TickData tick) {
                        ticks.add(tick);
                    }

                    @Override
                    public void newCandle(Instrument instrument, Period period, OfferSide side, long time,
                            double open, double close, double low, double high, double vol) {
                        // Once the job is stopped, further candles are dropped and progress no
                        // longer advances.
                        if (dataCacheLoadingProgressListener.stopJob()) {
                            return;
                        }
                        CandleData candle = new CandleData(time, open, close, low, high, 0);
                        // Any side other than ASK is stored as bid.
                        if (OfferSide.ASK.equals(side)) {
                            askCandles.add(candle);
                        } else {
                            bidCandles.add(candle);
                        }
                        percentListener.updatePercentLoaded(updateStep);
                    }
                }, new ILoadingProgressListener() {

                    @Override
                    public boolean stopJob() {
                        return dataCacheLoadingProgressListener.stopJob();
                    }

                    @Override
                    public void loadingFinished(boolean allDataLoaded, long start, long end,
                            long currentPosition, Throwable e) {
                        // The result is built only for a job that was not stopped; the lists are
                        // cleared and the listener notified in either case.
                        if (!stopJob()) {
                            List<TickData> result = dataCacheLoadingProgressListener.getDataCacheRequest().getResult();
                            constructResult(result, ticks, askCandles, bidCandles);
                        }
                        // clear unnecessary data
                        ticks.clear();
                        askCandles.clear();
                        bidCandles.clear();
                        // notify
                        dataCacheLoadingProgressListener.loadingFinished(allDataLoaded, start, end, currentPosition, e);
                    }

                    @Override
                    public void dataLoaded(long start, long end, long currentPosition, String information) {
                        dataCacheLoadingProgressListener.dataLoaded(start, end, currentPosition, information);
                    }

                });
    }

    /**
     * Pairs the i-th ask and bid candles into a bucket and attaches the ticks in [candle time,
     * next second). tickIndex is never reset, so the tick list is scanned once in step with the
     * candles. This expects ticks in ascending time order; a tick earlier than the current candle
     * is passed over and never attached.
     */
    private void constructResult(List<TickData> result, List<TickData> ticks,
            List<CandleData> askCandles, List<CandleData> bidCandles) {
        if (askCandles.size() != bidCandles.size()) {
            LOGGER.error("Ask<" + askCandles.size() + "> and bid<" + bidCandles.size()
                    + "> candles counts are different ");
        }
        // Mismatched counts or times are only logged; pairing goes on by index up to the shorter
        // list.
        int candlesCount = Math.min(askCandles.size(), bidCandles.size());
        int tickIndex = 0;
        TickData tick = null;
        Long inProgressDataStartTime = getInProgressDataStartTime();
        for (int i = 0; i < candlesCount; ++i) {
            CandleData askCandle = askCandles.get(i);
            CandleData bidCandle = bidCandles.get(i);
            if (askCandle.time != bidCandle.time) {
                LOGGER.error("Ask/Bid candles times are different, ask<" + DateUtils.format(askCandle.time)
                        + "> bid<" + DateUtils.format(bidCandle.time) + ">");
            }
            // Buckets at or after the in-progress start are not added. When a tick reaches that
            // time, the method returns after the current bucket was already added, so that bucket
            // holds only the ticks before it.
            if (inProgressDataStartTime != null && inProgressDataStartTime <= askCandle.time) {
                return;
            }
            AlignedTickData alignedTick = new AlignedTickData(askCandle, bidCandle);
            result.add(alignedTick);
            long candleTime = askCandle.time;
            long nextCandleTime = DataCacheUtils.getNextCandleStartFast(TICKS_ALIGNMENT_PERIOD, candleTime);
            for (; tickIndex < ticks.size(); ++tickIndex) {
                tick = ticks.get(tickIndex);
                if (tick != null) {
                    if (inProgressDataStartTime != null && inProgressDataStartTime <= tick.time) {
                        return;
                    }
                    if (tick.time >= candleTime) {
                        // A tick at or past the next second ends this bucket and stays at
                        // tickIndex for the next candle.
                        if (tick.time >= nextCandleTime) {
                            break;
                        } else {
                            alignedTick.addTick(tick, TICKS_ALIGNMENT_PERIOD);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected BufferedTicksSequence getEmptyDataSequence() {
        return EMPTY_DATA_SEQUENCE;
    }

    @Override
    protected BufferedTicksSequence createDataSequence(
            TickData[] data, long[] timeData, double[] volumeOffsets, boolean latestDataIncluded,
            boolean latestTimeIncluded, int numExtraBefore, int numExtraAfter, int dataLocationFromIndex,
            int dataLocationToIndex) {
        // Buckets become parallel ask/bid candle arrays while their ticks are flattened, in order,
        // into one list, so the sequence carries both views.
        CandleData[] oneSecCandlesAsk = new CandleData[data.length];
        CandleData[] oneSecCandlesBid = new CandleData[data.length];

        List<TickData> ticks = new ArrayList<>(data.length);
        int ticksExtraBefore = 0;
        int ticksExtraAfter = 0;
        for (int i = 0; i < data.length; ++i) {
            AlignedTickData alignedTick = (AlignedTickData) data[i];
            oneSecCandlesAsk[i] = alignedTick.getAskCandle();
            oneSecCandlesBid[i] = alignedTick.getBidCandle();
            List<TickData> trueTicks = alignedTick.getTicks();
            if (trueTicks != null) {
                // Extra counts are given in buckets, and these sums turn them into tick counts.
                // Example: numExtraBefore 2 with 3 ticks in bucket 0 and 1 tick in bucket 1 gives
                // ticksExtraBefore 4. A bucket with a null tick list adds nothing.
                if (i + 1 <= numExtraBefore) {
                    ticksExtraBefore += trueTicks.size();
                }
                // True for the last numExtraAfter buckets: with 10 buckets and numExtraAfter 3,
                // for indices 7, 8 and 9.
                if (i + 1 > data.length - numExtraAfter) {
                    ticksExtraAfter += trueTicks.size();
                }
                for (TickData trueTick : trueTicks) {
                    ticks.add(trueTick);
                }
            }
        }

        BufferedTicksSequence result = new BufferedTicksSequence(
                ticks.toArray(new TickData[ticks.size()]),
                timeData, volumeOffsets, latestDataIncluded, latestTimeIncluded,
                ticksExtraBefore, ticksExtraAfter,
                oneSecCandlesAsk, oneSecCandlesBid, numExtraBefore, numExtraAfter,
                dataLocationFromIndex, dataLocationToIndex);

        return result;
    }

    @Override
    protected double[] extractVolumeOffsets(ITimedDataShiftableBuffer<TickData> mainBuffer) {
        // Running total of ask plus bid volume per bucket. Example: volumes 2, 3 and 1 give
        // offsets 2, 5 and 6.
        int size = mainBuffer.getSize();
        double[] volumeOffsets = new double[size];
        for (int i = 0; i < volumeOffsets.length; ++i) {
            TickData tick = mainBuffer.get(i);
            volumeOffsets[i] = (tick.getAskVolume() + tick.getBidVolume()) + (i > 0 ? volumeOffsets[i - 1] : 0);
        }
        return volumeOffsets;
    }

    @Override
    protected TickData[] createArray(int size) {
        // The array is typed AlignedTickData, so the toArray in prepareLoadedData yields buckets;
        // storing a plain TickData in such an array throws ArrayStoreException.
        return new AlignedTickData[size];
    }

    @Override
    protected int isConsistent(List<TickData> data) {
        // Returns the index of the first bucket whose time is not strictly after its
        // predecessor's, or -1 when the list is null, empty or strictly increasing. Example: times
        // 5, 6, 6 give 2.
        if (data == null || data.isEmpty()) {
            return -1;
        }
        long prevTime = Long.MIN_VALUE;
        for (int i = 0; i < data.size(); ++i) {
            AlignedTickData tick = (AlignedTickData) data.get(i);
            if (tick.getTime() <= prevTime) {
                return i;
            }
            prevTime = tick.getTime();
        }
        return -1;
    }

    @Override
    protected boolean areNeighbours(TickData data, TickData nextData) {
        Period period = TICKS_ALIGNMENT_PERIOD;
        Period dailyFilterPeriod = dataDescriptor.getDailyFilterPeriod();
        Filter filter = dataDescriptor.getFilter();
        long dataTime = data.getTime();
        long nextDataTime = nextData.getTime();

        long alignedDataTime = DataCacheUtils.getCandleStartFast(period, dataTime);
        long alignedNextDataTime = DataCacheUtils.getCandleStartFast(period, nextDataTime);

        boolean result = false;
        // Same second or directly consecutive seconds count as neighbours.
        if (alignedDataTime == alignedNextDataTime
                || DataCacheUtils.getNextCandleStartFast(period, alignedDataTime) == alignedNextDataTime) {
            result = true;
        }

        // For filtered data, a wider gap is still accepted when exactly one holiday interval lies
        // between the two times, the second after data starts the periodic weekend, and nextData's
        // time equals its end. The interval's end is moved one millisecond later before those
        // bounds are taken.
        if (!result && filter != Filter.NO_FILTER) {
            Collection<Interval> intervals = feedDataProvider.getHolidayScheduleService()
                    .getHolidayIntervals(dataDescriptor.getInstrument(), dataTime, nextDataTime);
            if (intervals != null && intervals.size() == 1) {
                Interval interval = intervals.iterator().next();
                ITimeInterval timeInterval = new TimeInterval(interval.getStart().toEpochMilli(),
                        interval.getEnd().toEpochMilli() + 1);
                if (Period.DAILY.equals(period) && dailyFilterPeriod != null) {
                    period = dailyFilterPeriod;
                }
                long weekendsStart = timeInterval.getPeriodedWeekendStart(period);
                long weekendsEnd = timeInterval.getPeriodedWeekendEnd(period);
                if (DataCacheUtils.getNextCandleStartFast(period, dataTime) == weekendsStart
                        && nextDataTime == weekendsEnd) {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    protected long getNextDataStart(long time) {
        // Steps forward one second; getPreviousDataStart below steps back by the same period.
        return DataCacheUtils.getNextCandleStartFast(TICKS_ALIGNMENT_PERIOD, time);
    }

    @Override
    protected long getPreviousDataStart(long time) {
        return DataCacheUtils.getPreviousCandleStartFast(TICKS_ALIGNMENT_PERIOD, time);
    }

    @Override
    protected TickCacheRequest createDataCacheRequest(
            TimedDataDescriptor dataDescriptor, DataCountRequest dataCountRequest) {
        return new TickCacheRequest(dataDescriptor, dataCountRequest);
    }

    @Override
    protected TickCacheLoadingProgressListener createDataCacheLoadingListener(
            TickCacheRequest dataCacheLoadRequest,
            ITimedDataCacheLoadListener<TickData, TickCacheRequest> dataCacheLoadListener) {
        return new TickCacheLoadingProgressListener(dataCacheLoadRequest, dataCacheLoadListener);
    }

    @Override
    protected Period getPeriod() {
        // The reported period is TICK even though buckets are one second wide.
        return Period.TICK;
    }

    @Override
    protected TickData[] prepareLoadedData(
            List<TickData> data, TimedDataCacheRequest<TickData> dataCacheRequest) {
        // Keeps only the entries before the index that TimeDataUtils.strictTimeIndex returns for
        // the last known data time; with no last time, or a negative index, the whole array is
        // kept.
        TickData[] dataArray = data.toArray(createArray(data.size()));
        // cut off loaded data starting at the last known data time
        Long lastDataTime = getLastDataTime();
        int lastDataTimeIndex = lastDataTime != null ? TimeDataUtils.strictTimeIndex(dataArray, lastDataTime) : -1;
        if (lastDataTimeIndex < 0) {
            return dataArray;
        }
        TickData[] result = createArray(lastDataTimeIndex);
        System.arraycopy(dataArray, 0, result, 0, result.length);
        return result;
    }

    @Override
    protected TickData[] createArray(TickData data) {
        // Unlike createArray(int), this array is typed plain TickData.
        return new TickData[] {data};
    }

    @Override
    protected int checkAndShiftIndexTo(ITimedDataShiftableBuffer<TickData> mainBuffer, int indexTo) {
        int newIndexTo = indexTo;
        // Moves indexTo forward to the nearest later bucket that holds ticks. Example: indexTo 5
        // with flats at 6 and 7 and ticks at 8 returns 8; if no such bucket exists up to the last
        // index, indexTo comes back unchanged.
        while (newIndexTo < mainBuffer.getLastIndex()) {
            ++newIndexTo;
            AlignedTickData alignedTick = (AlignedTickData) mainBuffer.get(newIndexTo);
            if (alignedTick.hasTicks()) {
                return newIndexTo;
            }
        }
        return indexTo;
    }

    @Override
    protected int checkAndShiftIndexFrom(ITimedDataShiftableBuffer<TickData> mainBuffer, int indexFrom) {
        int newIndexFrom = indexFrom;
        // Mirror of checkAndShiftIndexTo: walks back to the nearest earlier bucket with ticks, or
        // else returns indexFrom.
        while (newIndexFrom > 0) {
            --newIndexFrom;
            AlignedTickData alignedTick = (AlignedTickData) mainBuffer.get(newIndexFrom);
            if (alignedTick.hasTicks()) {
                return newIndexFrom;
            }
        }
        return indexFrom;
    }

    @Override
    protected long getEndTime(TickData data) {
        return data.getTime();
    }

}
