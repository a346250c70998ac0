/*
 * Computes chart indicator formulas over a buffer of timed data and writes their results into each
 * formula's output arrays. A call to calculate hands the work to a single service thread. That
 * thread calls gatherData to widen the index range by the largest lookback, lookforward and period
 * offset and to fill a shared CalculationDataBean through subclass hooks. It then schedules each
 * formula on a pool of up to five workers once every parent id has been scheduled. Each worker
 * locks the indicator, builds inputs from the bean or from a data provider, runs the indicator,
 * checks the returned indexes and copies values into place. The volatile suspended flag is polled
 * throughout so dispose stops further work, and the caller's latch is counted down once per call.
 */
package com.dalralix.charts.dataprovider.indicator.calculator;

import com.dalralix.api.DataType;
import com.dalralix.api.IBar;
import com.dalralix.api.IIndicators;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.impl.TaLibException;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorContext;
import com.dalralix.api.indicators.IndicatorInfo;
import com.dalralix.api.indicators.IndicatorMessages;
import com.dalralix.api.indicators.IndicatorResult;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.indicators.InputParameterInfo;
import com.dalralix.api.indicators.OutputParameterInfo;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedCandlesSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedTicksSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.IBufferedTimedDataSequence;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;
import com.dalralix.charts.dataprovider.timed.IBufferedTimedDataProvider;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;
import com.dalralix.dds2.greed.util.StringUtils;
import com.dalralix.dds2.greed.util.threads.NamedThreadFactory;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply access to one concrete buffer: input setup, the last input time, the time of
 * each bar, the feed descriptor and whether the data can be calculated at all.
 */
public abstract class AbstractIndicatorCalculator {
    /**
     * Shared by subclasses, which reach it through the protected modifier.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractIndicatorCalculator.class);

    /**
     * minimum indicator's unstable period lookback value
     */
    public static final int UNSTABLE_PERIOD_LOOKBACK = 100;

    /**
     * The maximum hierarchy (tree) depth for indicator calculating.
     */
    public static final int MAX_HIERARCHY_DEPTH = 9;
    
    /**
     * Worker pool that runs individual formula calculations; its size and rejection rule are set
     * in the constructor.
     */
    private final ExecutorService calculator;
    /**
     * Single-threaded executor with an unbounded queue, so calculate requests run strictly one
     * after another in submission order. Within this class, the calculations map is only touched
     * from this thread.
     */
    private final ExecutorService serviceThread;
    /**
     * Volatile so that the service thread and the workers see a change made by setSuspended or
     * dispose from any other thread.
     */
    private volatile boolean suspended;
    /**
     * Formula id to pending calculation for the current run. A child becomes eligible once its
     * parent id is a key here, which means the parent has been submitted, not necessarily
     * finished. The map is cleared at the start of each run.
     */
    protected final Map<Integer, Future<Void>> calculations = new HashMap<>();
    /**
     * When true, output writes skip locking the IndicatorData; otherwise they synchronize on it.
     */
    private final boolean histTesterMode;
    
    public AbstractIndicatorCalculator(boolean histTesterMode) {
        this.histTesterMode = histTesterMode;
        // Zero core threads, at most five, and a SynchronousQueue that holds nothing. When all
        // five are busy, CallerRunsPolicy makes the submitting service thread run the formula
        // itself, so submit blocks until that formula finishes. After shutdown the policy silently
        // discards the task. Idle workers end after 60 seconds.
        calculator = new ThreadPoolExecutor(0, 5,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), 
                new NamedThreadFactory("IndicatorCalculatorPool"), new ThreadPoolExecutor.CallerRunsPolicy());
        // At most one thread with an unbounded queue; the thread dies after 60 idle seconds and is
        // recreated on the next request.
        serviceThread = new ThreadPoolExecutor(0, 1,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("IndicatorCalculatorServicePool"));
    }

    /**
     * Sets the flag first so loops and the wait in calculate stop, then interrupts running
     * workers. Queued service runs still execute, but with the flag set they schedule nothing and
     * release their latch. Both pools cannot be restarted, so clearing the flag afterwards does
     * not resume calculation.
     */
    public void dispose() {
        setSuspended(true);
        calculator.shutdownNow();
        serviceThread.shutdown();
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Clearing the flag lets later calculate calls proceed. Setting it lets in-flight work stop at
     * its next check, leaving outputs that were already written.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    protected boolean isHistTesterMode() {
        return histTesterMode;
    }
    
    /**
     * Calculate formulas.
     * 
     * @param from
     * @param to
     * @param formulasToRecalculate
     * @param lastIndex
     * @param maxDataUnitCount
     * @param calcDataBean
     * @param latch
     */
    protected void calculate(
            final int from,
            final int to,
            final Collection<IndicatorData> formulasToRecalculate,
            final int lastIndex,
            final int maxDataUnitCount,
            final CalculationDataBean calcDataBean,
            final CountDownLatch latch) {
        // Nothing to do, but the latch is still released so a caller waiting on it is not blocked
        // forever. The latch must not be null.
        if (isSuspended() || (formulasToRecalculate == null) || formulasToRecalculate.isEmpty()) {
            latch.countDown();
            return;
        }
        try {
            // Returns at once; all further work, including the latch release, happens on the
            // service thread.
            serviceThread.execute(new Runnable() {
                public void run() {
                    try {
                        // Fills the shared bean before any formula is submitted; every worker
                        // later reads the same bean, so it must not be changed until the latch is
                        // released.
                        gatherData(from, to, formulasToRecalculate, lastIndex, maxDataUnitCount, calcDataBean);
                        // We use separate array list because we modify the list and not let input param to change
                        List<IndicatorData> waitingFormulas = new ArrayList<>(formulasToRecalculate);
                        // Otherwise ids scheduled in an earlier run would count as ready parents
                        // and the wait below would also cover old futures.
                        calculations.clear();
                        int pass = 0;
                        // Each sweep walks the remaining formulas and submits those whose parents
                        // are all scheduled. With C depending on B, B on A, and order C, B, A:
                        // sweep 0 submits A, sweep 1 submits B, sweep 2 submits C. A parent listed
                        // earlier than its child is handled in the same sweep.
                        while (!waitingFormulas.isEmpty() && !isSuspended()) {
                            Iterator<IndicatorData> iter = waitingFormulas.iterator();
                            while (iter.hasNext() && !isSuspended()) {
                                final IndicatorData formula = iter.next();
                                // A slot of -1 means no parent in that position. The loop stops at
                                // the first parent that is not yet scheduled, so i reaching the
                                // array length means the formula is ready.
                                int[] parentIds = formula.getIndicatorWrapper().getParentIndicatorIds();
                                int i = 0;
                                // A parent id that is not among formulasToRecalculate never gets a
                                // key, so its child waits until the sweep limit drops it.
                                while (  i < parentIds.length 
                                      && (  parentIds[i] == -1
                                         || calculations.containsKey(parentIds[i]))) {
                                    i++;
                                }
                                if (i < parentIds.length) {
                                    // Removes the formula only once the sweep limit is reached;
                                    // before that it stays in the list for the next sweep.
                                    if (pass >= AbstractIndicatorCalculator.MAX_HIERARCHY_DEPTH) {
                                        iter.remove();
                                    }
                                    continue;
                                }
                                // Because of CallerRunsPolicy, this may run the formula inline on
                                // the service thread when all five workers are busy.
                                Future<Void> calculation = calculator.submit(new Callable<Void>() {
                                    @Override
                                    public Void call() {
                                        doCalculate(formula, calcDataBean);
                                        return null;
                                    }
                                });
                                // Registered right away, so children later in this same sweep
                                // already see the parent as scheduled.
                                calculations.put(formula.getId(), calculation);
                                iter.remove();
                            }
                            pass++;
                        }
                    } catch (Throwable t) {
                        // Any failure in gathering or scheduling is logged. The return still
                        // passes through the finally block, so the latch is released and already
                        // submitted work is awaited.
                        LOGGER.error(t.getMessage(), t);
                        return;
                    } finally {
                        try {
                            // Waits for every submitted formula; dropped formulas were never
                            // submitted and are not awaited. A set flag ends the wait early.
                            for (Future<Void> calculation : calculations.values()) {
                                if (isSuspended()) {
                                    break;
                                }
                                while (!calculation.isDone() && !isSuspended()) {
                                    try {
                                        // Polls with a one-second timeout, so a suspension is
                                        // noticed within about a second even while a calculation
                                        // is still running.
                                        calculation.get(1000, TimeUnit.MILLISECONDS);
                                    } catch (TimeoutException | InterruptedException | CancellationException e) {
                                        // ignore and keep waiting
                                    } catch (ExecutionException e) {
                                        // The calculation threw; it is logged and, being done, no
                                        // longer waited on.
                                        LOGGER.error(e.getMessage(), e);
                                    }
                                }
                            }
                        } finally {
                            // In its own finally, so even a failure while waiting still releases
                            // the caller.
                            latch.countDown();
                        }
                    }
                };
            });
        } catch (Throwable t) {
            // Covers a rejected hand-off to the service thread, for example after dispose has shut
            // it down; the latch is released here because the runnable will never run.
            LOGGER.error(t.getMessage(), t);
            latch.countDown();
        }
    }
    
    /**
     * Gather data for calculation.
     * 
     * @param from
     * @param to
     * @param formulasToRecalculate
     * @param lastIndex
     * @param maxDataUnitCount
     * @param calcDataBean
     */
    protected void gatherData(
            int from,
            int to,
            Collection<IndicatorData> formulasToRecalculate,
            final int lastIndex,
            final int maxDataUnitCount,
            CalculationDataBean calcDataBean) {
        // Stored first because identifyGreatestLookbackLookforward reads getFrom and maps it to a
        // time through the bean.
        calcDataBean.setFrom(from);
        calcDataBean.setTo(to);
        // Each of the three values is the maximum over all formulas on its own, so they may come
        // from different formulas.
        int[] greatestLbLf = identifyGreatestLookbackLookforward(formulasToRecalculate, calcDataBean);
        int lookback = greatestLbLf[0];
        int lookforward = greatestLbLf[1];
        int offset = greatestLbLf[2];

        // if there is anything to store into the buffer
        if ((lookback != 0) && (to != lastIndex)) {
            // Outputs up to lookback bars after to read inputs from the changed range, so they are
            // recomputed too, capped at lastIndex. With to 50, lastIndex 100 and lookback 20, to
            // becomes 70; with lastIndex 60 it becomes 60.
            to = ((lastIndex - to) > lookback) ? to + lookback : lastIndex;
        }
        // if there is anything to load for requested data
        if ((lookforward != 0) && (from != 0)) {
            // Outputs up to lookforward bars before from read the changed data, so from moves
            // back, floored at 0. With from 30 and lookforward 5, from becomes 25; with from 3 it
            // becomes 0.
            from = (from > lookforward) ? from - lookforward : 0;
        }
        if ((offset != 0) && (from != 0)) {
            // Moves from further back to the first buffer bar of the formula's own period candle,
            // floored at 0.
            from = (from > offset) ? from - offset : 0;
        }
        // First buffer index that is fed to indicators: the widened from minus the lookback,
        // floored at 0. With from 25 and lookback 20 this is 5.
        int takeFromBufferFrom = (from > lookback) ? from - lookback : 0;
        // Last buffer index fed to indicators: the widened to plus the lookforward, capped at
        // lastIndex.
        int takeFromBufferTo = ((lastIndex - to) > lookforward) ? to + lookforward : lastIndex;

        //region setup input data for calculations
        setupInputData(formulasToRecalculate, calcDataBean, takeFromBufferFrom, takeFromBufferTo);
        //endregion

        calcDataBean.setLastIndex(lastIndex);
        // Runs after lastIndex has been stored in the bean.
        setupCalcDataLastInputTime(calcDataBean);

        // calculate dependent values
        // set indecies for calculation
        calcDataBean.setFrom(from);
        calcDataBean.setTo(to);
        // set buffers max size
        calcDataBean.setMaxDataUnitCount(maxDataUnitCount);
        calcDataBean.setGreatestLookback(lookback);
        calcDataBean.setGreatestLookforward(lookforward);
        // Offsets into the buffer of the first and last input bar. Later steps use them to trim
        // provider data and to map calculated values back to buffer indexes.
        calcDataBean.setCalcDataFromIndexInBuffer(takeFromBufferFrom);
        calcDataBean.setCalcDataToIndexInBuffer(takeFromBufferTo);
    }
    
    /**
     * Copies the inclusive range; from 2 and to 5 give four elements. An out-of-range index makes
     * System.arraycopy throw.
     */
    protected CandleData[] extractData(int from, int to, CandleData[] data) {
        CandleData[] result = new CandleData[to - from + 1];
        System.arraycopy(data, from, result, 0, to - from + 1);
        return result;
    }
    
    /**
     * Extract input data for indicators. Extract specific data from the given pre-calculated {@link CandleData} array.
     * 
     * @param inputParameterInfo
     * @param appliedPrice
     * @param timeData
     * @return requested data from the given array
     */
    protected Object extractInputDataForIndicator(InputParameterInfo inputParameterInfo,
            IIndicators.AppliedPrice appliedPrice, CandleData[] timeData) {
        // Every returned array has one entry per candle, in candle order.
        int dataSize = (timeData.length);

        switch (inputParameterInfo.getType()) {
            // Five parallel series, returned in the order open, close, high, low, volume, which
            // differs from the order they are filled in.
            case PRICE:
                double[] open = new double[dataSize];
                double[] high = new double[dataSize];
                double[] low = new double[dataSize];
                double[] close = new double[dataSize];
                double[] volume = new double[dataSize];
                int k = 0;

                for (CandleData candle : timeData) {
                    open[k] = candle.open;
                    high[k] = candle.high;
                    low[k] = candle.low;
                    close[k] = candle.close;
                    volume[k] = candle.vol;
                    k++;
                }
                return new double[][] {open, close, high, low, volume};

            // A single series chosen by the applied price. An applied price not listed below
            // leaves the array all zeros, and a null applied price makes the switch throw
            // NullPointerException.
            case DOUBLE:
                double[] data = new double[dataSize];

                switch (appliedPrice) {
                    case CLOSE:
                        k = 0;
                        for (CandleData candle : timeData) {
                            data[k] = candle.close;
                            k++;
                        }
                        break;
                    case HIGH:
                        k = 0;
                        for (CandleData candle : timeData) {
                            data[k] = candle.high;
                            k++;
                        }
                        break;
                    case LOW:
                        k = 0;
                        for (CandleData candle : timeData) {
                            data[k] = candle.low;
                            k++;
                        }
                        break;
                    case OPEN:
                        k = 0;
                        for (CandleData candle : timeData) {
                            data[k] = candle.open;
                            k++;
                        }
                        break;
                    case MEDIAN_PRICE:
                        k = 0;
                        for (CandleData candle : timeData) {
                            // Median price: high 10 and low 8 give 9.
                            data[k] = (candle.high + candle.low) / 2;
                            k++;
                        }
                        break;
                    case TYPICAL_PRICE:
                        k = 0;
                        for (CandleData candle : timeData) {
                            // Typical price: high 10, low 8 and close 9 give 27 / 3 = 9.
                            data[k] = (candle.high + candle.low + candle.close) / 3;
                            k++;
                        }
                        break;
                    case WEIGHTED_CLOSE:
                        k = 0;
                        for (CandleData candle : timeData) {
                            // Weighted close counts the close twice: (10 + 8 + 9 + 9) / 4 = 9.
                            data[k] = (candle.high + candle.low + candle.close + candle.close) / 4;
                            k++;
                        }
                        break;
                    case TIMESTAMP:
                        k = 0;
                        for (CandleData candle : timeData) {
                            // Millisecond times are converted to double, which is exact up to
                            // 2^53.
                            data[k] = candle.time;
                            k++;
                        }
                        break;
                    case VOLUME:
                        k = 0;
                        for (CandleData candle : timeData) {
                            data[k] = candle.vol;
                            k++;
                        }
                        break;
                }
                return data;

            case BAR:
                // Returns the given array itself rather than a copy.
                return timeData;
        }

        // Any input type not handled above ends here; with assertions disabled the method returns
        // null, which performCalculation treats as missing input.
        assert (false) : "shouldn\'t be here";
        return null;
    }
    
    /**
     * Setup input data for formulas calculations.
     * 
     * @param formulasToRecalculate
     * @param calcDataBean
     * @param bufferFrom
     * @param bufferTo
     */
    protected abstract void setupInputData(
            Collection<IndicatorData> formulasToRecalculate,
            CalculationDataBean calcDataBean,
            int bufferFrom,
            int bufferTo);
    
    /**
     * Stores in the bean the time of the newest input bar; prepareOutput compares it with each
     * formula's last time.
     */
    protected abstract void setupCalcDataLastInputTime(CalculationDataBean calcDataBean);

    /**
     * <p>Identifies maximum formula's lookback and lookforward values.</p>
     *
     * @return int[] where the first value is the greatest formula's lookback
     *               the second value is the greatest formula's lookforward
     *               the third value is offset that should be subtracted from <from> to fit requested period.
     */
    protected int[] identifyGreatestLookbackLookforward(
            Collection<IndicatorData> formulasToRecalculate,
            CalculationDataBean calcDataBean) {
        int greatestLookback = 0;
        int greatestLookforward = 0;
        int greatestOffset = 0;
        // Buffer period and data type; offsets are only computed for time-aggregated or tick
        // buffers.
        Period period = calcDataBean.getBufferDataDescriptor().getPeriod();
        DataType dataType = calcDataBean.getBufferDataDescriptor().getDataType();
        for (IndicatorData formulaData : formulasToRecalculate) {
            IndicatorWrapper indicatorWrapper = formulaData.getIndicatorWrapper();
            // Passing true adds the unstable-period extra for the formula itself; its parents are
            // then counted without it.
            int[] indicatorLookbackLookforward = getFormulaLookbackLookforward(indicatorWrapper, true, formulasToRecalculate, calcDataBean);
            Period formulaPeriod = indicatorWrapper.getPeriod(calcDataBean.getTimeZone());
            int offset = 0;
            // Only formulas with their own period need an offset, and only when from is not the
            // first bar.
            if (formulaPeriod != null && calcDataBean.getFrom() > 0
                    && (dataType == DataType.TIME_PERIOD_AGGREGATION || dataType == DataType.TICKS)) {
                long timeFrom = calcDataBean.getDataTime(calcDataBean.getFrom());
                // Start of the formula-period candle that contains the first bar being
                // recalculated.
                long formulaPeriodStart = DataCacheUtils.getCandleStartFast(formulaPeriod, timeFrom);
                int barsFromStart = DataCacheUtils.getCandlesCountBetweenFast(
                        !period.isTickBasedPeriod() ? period : Period.ONE_SEC, formulaPeriodStart, timeFrom);
                // Number of buffer bars before from that fall in the same formula candle. If the
                // helper reports 26 bars, offset becomes 25, moving from back to that candle's
                // first bar.
                offset = barsFromStart - 1;
            }
            if (greatestLookback < indicatorLookbackLookforward[0]) {
                greatestLookback = indicatorLookbackLookforward[0];
            }
            if (greatestLookforward < indicatorLookbackLookforward[1]) {
                greatestLookforward = indicatorLookbackLookforward[1];
            }
            if (greatestOffset < offset) {
                greatestOffset = offset;
            }
        }
        return new int[] {greatestLookback, greatestLookforward, greatestOffset};
    }
    
    /**
     * Get indicator lookback/lookforward.
     * 
     * @param indicatorWrapper
     * @param checkUnstablePeriod
     * @param formulasToRecalculate
     * @param calcDataBean
     * @return indicators lookback/lookforward.
     */
    private int[] getFormulaLookbackLookforward(
            IndicatorWrapper indicatorWrapper,
            boolean checkUnstablePeriod,
            Collection<IndicatorData> formulasToRecalculate,
            CalculationDataBean calcDataBean) {
        IIndicator indicator = indicatorWrapper.getIndicator();
        Period formulaPeriod = indicatorWrapper.getPeriod(calcDataBean.getTimeZone());
        Period period = calcDataBean.getBufferDataDescriptor().getPeriod();
        DataType dataType = calcDataBean.getBufferDataDescriptor().getDataType();
        // Tick buffers are measured in one-second candles for the scaling below.
        if (period == Period.TICK) {
            period = Period.ONE_SEC;
        }
        int[] indicatorLookbackLookforward = new int[2];
        indicatorLookbackLookforward[0] = indicator.getLookback();
        indicatorLookbackLookforward[1] = indicator.getLookforward();
        
        // The unstable extra is added only at the top level; parent lookups pass false.
        if (checkUnstablePeriod && indicator.getIndicatorInfo().isUnstablePeriod()) {
            // Adds max(4 × lookback, 100) bars before the unstable-period adjustment below.
            indicatorLookbackLookforward[0] += getUnstablePeriodLookback(indicator);
            // With a base period, the lookback also covers bars back to the start of the
            // base-period candle that holds from, so a calculation can start at a base-period
            // boundary.
            Period basePeriod = indicatorWrapper.getBasePeriod(calcDataBean.getTimeZone());
            if (basePeriod != null) {
                int from = calcDataBean.getFrom();
                // Shifts from back by this indicator's lookforward, floored at 0, matching what
                // gatherData does.
                if (indicatorLookbackLookforward[1] != 0 && from != 0) {
                    from = (from > indicatorLookbackLookforward[1]) ? from - indicatorLookbackLookforward[1] : 0;
                }
                long timeFrom = calcDataBean.getDataTime(from);
                long basePeriodStart = DataCacheUtils.getCandleStartFast(basePeriod, timeFrom);
                int barsFromStart;
                // Buffers that are neither time aggregation nor ticks have no fixed bar length, so
                // the start is found by searching the buffer. With from 40 and a start index of
                // 30, barsFromStart is 11 and the lookback grows by 10. A negative index is
                // treated as 0, and the count is at least 1.
                if (dataType != DataType.TIME_PERIOD_AGGREGATION && dataType != DataType.TICKS) {
                    int startIndex = calcDataBean.getApproximateDataIndex(basePeriodStart);
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    barsFromStart = from - startIndex + 1;
                    if (barsFromStart <= 0) {
                        barsFromStart = 1;
                    }
                } else {
                    // Time-based buffers count bars by period arithmetic, using the formula's
                    // period if it has one and the buffer's period otherwise.
                    barsFromStart = DataCacheUtils.getCandlesCountBetweenFast(
                            formulaPeriod != null ? formulaPeriod : period, basePeriodStart, timeFrom);
                }
                indicatorLookbackLookforward[0] += barsFromStart - 1;
            }
        }
        // Converts the formula's own bars into buffer bars. A one-hour formula on a one-minute
        // buffer has koef 60, so lookback 14 becomes 840. Periods not longer than the buffer's are
        // left unscaled, and the product is truncated to int.
        if ((formulaPeriod != null) && (dataType == DataType.TIME_PERIOD_AGGREGATION || dataType == DataType.TICKS)) {
            double koef = (double) formulaPeriod.getInterval() / period.getInterval();
            if (koef > 1) {
                indicatorLookbackLookforward[0] = (int) (indicatorLookbackLookforward[0] * koef);
                indicatorLookbackLookforward[1] = (int) (indicatorLookbackLookforward[1] * koef);
            }
        }
        // Added after scaling, because each parent's values were already scaled by its own period
        // in the recursive call.
        int[] parentLookbackLookforward = getParentLookbackLookforward(indicatorWrapper, formulasToRecalculate, calcDataBean);
        indicatorLookbackLookforward[0] += parentLookbackLookforward[0];
        indicatorLookbackLookforward[1] += parentLookbackLookforward[1];
        return indicatorLookbackLookforward;
    }
    
    /**
     * Get indicators parent lookback/lookforward.
     * 
     * @param indicatorWrapper
     * @param formulasToRecalculate
     * @param calcDataBean
     * @return the greatest lookback/lookforward of the parent indicators
     */
    private int[] getParentLookbackLookforward(
            IndicatorWrapper indicatorWrapper,
            Collection<IndicatorData> formulasToRecalculate,
            CalculationDataBean calcDataBean) {
        // Negative ids are empty slots. Parents not present in formulasToRecalculate contribute
        // nothing. Lookback and lookforward maxima are taken separately, so they can come from
        // different parents.
        int[] parentIds = indicatorWrapper.getParentIndicatorIds();
        int[] maxParentLookbackLookforward = {0, 0};
        for (int i = 0; i < parentIds.length; i++) {
            if (parentIds[i] >= 0) {
                IndicatorWrapper parentWrapper = null;
                for (IndicatorData formula : formulasToRecalculate) {
                    if (formula.getIndicatorWrapper().getId() == parentIds[i]) {
                        parentWrapper = formula.getIndicatorWrapper();
                        break;
                    }
                }
                if (parentWrapper != null) {
                    // Called with false, so a parent's unstable-period extra is not added; the
                    // parent's own parents are still included recursively.
                    int[] parentLookbackLookforward = getFormulaLookbackLookforward(parentWrapper, false, formulasToRecalculate, calcDataBean);
                    if (parentLookbackLookforward[0] > maxParentLookbackLookforward[0]) {
                        maxParentLookbackLookforward[0] = parentLookbackLookforward[0];
                    }
                    if (parentLookbackLookforward[1] > maxParentLookbackLookforward[1]) {
                        maxParentLookbackLookforward[1] = parentLookbackLookforward[1];
                    }
                }
            }
        }
        return maxParentLookbackLookforward;
    }
    
    /**
     * Gets unstable period lookback value.
     * 
     * @param indicator
     * @return unstable period lookback value
     */
    public static int getUnstablePeriodLookback(IIndicator indicator) {
        // Four times the indicator's lookback, but never less than UNSTABLE_PERIOD_LOOKBACK;
        // lookback 10 gives 100 and lookback 50 gives 200.
        int lookback = Math.max(indicator.getLookback() * 4, UNSTABLE_PERIOD_LOOKBACK);
        return lookback;
    }
    
    /**
     * Update indicator output.
     * 
     * @param formulaData
     * @param calcDataBean
     * @param indicator
     * @param calculatedOutput
     * @param firstValueIndex
     * @param numberOfElements
     */
    private void prepareOutput(IndicatorData formulaData, CalculationDataBean calcDataBean,
            IIndicator indicator,
            Object[] calculatedOutput,
            int firstValueIndex,
            int numberOfElements) {
        if (isSuspended()) {
            // Leave data in buffers that were calculated before
            return;
        }

        int from = calcDataBean.getFrom();
        int to = calcDataBean.getTo();
        int lastIndex = calcDataBean.getLastIndex();
        long calcDataLastInputTime = calcDataBean.getCalcDataLastInputTime();
        int calcDataFromIndexInBuffer = calcDataBean.getCalcDataFromIndexInBuffer();
        
        // Output arrays too short to hold lastIndex are left untouched for this run.
        if (lastIndex >= formulaData.getOutputSize()) {
            return;
        }

        long formulaLastTime = formulaData.getLastTime();
        int formulaLastIndex = formulaData.getLastIndex();
        // When the formula's last recorded time now sits at a different buffer index, for example
        // because the buffer moved, its outputs are shifted by the difference so old values stay
        // aligned with their bars. A last index of 99 for a time now at 97 gives a shift of 2. A
        // time no longer found in the buffer causes no shift.
        if ((formulaLastTime >= 0) && (formulaLastIndex >= 0)) {
            int bufferLastTimeIndex = calcDataBean.getDataIndex(formulaLastTime);
            if (bufferLastTimeIndex >= 0) {
                int bufferShift = formulaLastIndex - bufferLastTimeIndex;
                if (bufferShift != 0) {
                    formulaData.shiftOutput(bufferShift);
                }
            }
        }
        
        // Stored after the shift so the next run compares against this buffer layout.
        formulaData.setLastIndex(lastIndex);
        // A new newest input time starts a fresh array of cached last values, one slot per output.
        // A non-positive input time never resets it.
        if (calcDataLastInputTime > 0 && formulaData.getLastTime() != calcDataLastInputTime) {
            formulaData.setLastTime(calcDataLastInputTime);
            formulaData.setLastValues(new Object[formulaData.getNumOutputs()]);
        }

        // update main result values
        int j = formulaData.getNumOutputs();

        // For each output, either clears from..to with its empty marker (NaN, Integer.MIN_VALUE or
        // null) or copies computed values through fillFormulaDataOutput, which clears any
        // uncovered cells itself.
        for (int i = 0; i < j; i++) {
            OutputParameterInfo outputParameterInfo = indicator.getOutputParameterInfo(i);

            switch (outputParameterInfo.getType()) {
                case DOUBLE:
                    if (numberOfElements == 0) {
                        // we have to nullify all output arrays to ensure that we do not have obsolete data
                        Arrays.fill((double[]) formulaData.getOutputData(i), from, to + 1, Double.NaN);
                    } else {
                        fillFormulaDataOutput(
                                from, to,
                                calcDataFromIndexInBuffer,
                                formulaData.getOutputData(i),
                                firstValueIndex,
                                numberOfElements,
                                calculatedOutput[i],
                                outputParameterInfo.getType(),
                                lastIndex,
                                calcDataBean.getDataSize());
                    }
                    // Caches the value at lastIndex only when the formula's last time equals the
                    // current input time, which always holds after a reset above.
                    if (formulaData.getLastTime() == calcDataLastInputTime) {
                        formulaData.getLastValues()[i] = ((double[]) formulaData.getOutputData(i))[lastIndex];
                    }
                    break;

                // int outputs use Integer.MIN_VALUE as the empty marker.
                case INT:
                    if (numberOfElements == 0) {
                        // we have to nullify all output arrays to ensure that we do not have obsolete data
                        Arrays.fill((int[]) formulaData.getOutputData(i), from, to + 1, Integer.MIN_VALUE);
                    } else {
                        fillFormulaDataOutput(
                                from, to,
                                calcDataFromIndexInBuffer,
                                formulaData.getOutputData(i),
                                firstValueIndex,
                                numberOfElements,
                                calculatedOutput[i],
                                outputParameterInfo.getType(),
                                lastIndex,
                                calcDataBean.getDataSize());
                    }
                    if (formulaData.getLastTime() == calcDataLastInputTime) {
                        formulaData.getLastValues()[i] = ((int[]) formulaData.getOutputData(i))[lastIndex];
                    }
                    break;

                // Object outputs use null as the empty marker.
                case OBJECT:
                    if (numberOfElements == 0) {
                        // we have to nullify all output arrays to ensure that we do not have obsolete data
                        Arrays.fill((Object[]) formulaData.getOutputData(i), from, to + 1, null);
                    } else {
                        fillFormulaDataOutput(
                                from, to,
                                calcDataFromIndexInBuffer,
                                formulaData.getOutputData(i),
                                firstValueIndex,
                                numberOfElements,
                                calculatedOutput[i],
                                outputParameterInfo.getType(),
                                lastIndex,
                                calcDataBean.getDataSize());
                    }
                    if (formulaData.getLastTime() == calcDataLastInputTime) {
                        formulaData.getLastValues()[i] = ((Object[]) formulaData.getOutputData(i))[lastIndex];
                    }
                    break;

                // Bar outputs are filled and cleared like Object outputs, with null.
                case CANDLE:
                    if (numberOfElements == 0) {
                        // we have to nullify all output arrays to ensure that we do not have obsolete data
                        Arrays.fill((IBar[]) formulaData.getOutputData(i), from, to + 1, null);
                    } else {
                        fillFormulaDataOutput(
                                from, to,
                                calcDataFromIndexInBuffer,
                                formulaData.getOutputData(i),
                                firstValueIndex,
                                numberOfElements,
                                calculatedOutput[i],
                                outputParameterInfo.getType(),
                                lastIndex,
                                calcDataBean.getDataSize());
                    }
                    if (formulaData.getLastTime() == calcDataLastInputTime) {
                        formulaData.getLastValues()[i] = ((IBar[]) formulaData.getOutputData(i))[lastIndex];
                    }
                    break;
            }
        }
    }
    
    /**
     * performCalculation sets the indicator's inputs and outputs and then calls calculate on it.
     * Locking the indicator instance stops two workers from interleaving these steps on the same
     * instance.
     */
    protected void doCalculate(IndicatorData formulaData, CalculationDataBean calcDataBean) {
        final IIndicator indicator = formulaData.getIndicatorWrapper().getIndicator();
        synchronized (indicator) {
            performCalculation(formulaData, calcDataBean, indicator);
        }
    }

    /**
     * Check incoming data.
     * 
     * @param calcDataBean
     * @return whether everything is ok.
     */
    protected abstract boolean isCanCalculate(CalculationDataBean calcDataBean);

    /**
     * Get input data for specified formula.
     * 
     * @param calcDataBean
     * @param formulaData
     * @param indicator
     * @param inputParameterInfo
     * @param inputIndex
     * @return input data for specified formula.
     */
    protected abstract Object getIndicatorInputData(
            CalculationDataBean calcDataBean,
            IndicatorData formulaData,
            IIndicator indicator,
            InputParameterInfo inputParameterInfo,
            int inputIndex);

    /**
     * Set "empty" indicator output.
     * 
     * @param formulaData
     * @param calcDataBean
     * @param indicator
     */
    private void setupEmptyOutput(final IndicatorData formulaData, final CalculationDataBean calcDataBean, final IIndicator indicator) {
        // Clears from..to in every output with its empty marker so no values from an earlier run
        // remain; skipped when lastIndex lies past the output arrays.
        int from = calcDataBean.getFrom();
        int to = calcDataBean.getTo();
        if (calcDataBean.getLastIndex() >= formulaData.getOutputSize()) {
            return;
        }

        int n = formulaData.getNumOutputs();

        for (int k = 0; k < n; k++) {
            OutputParameterInfo outputParameterInfo = indicator.getOutputParameterInfo(k);

            switch (outputParameterInfo.getType()) {
                case DOUBLE:
                    Arrays.fill((double[]) formulaData.getOutputData(k), from, to + 1, Double.NaN);
                    break;
                case INT:
                    Arrays.fill((int[]) formulaData.getOutputData(k), from, to + 1, Integer.MIN_VALUE);
                    break;
                case OBJECT:
                    Arrays.fill((Object[]) formulaData.getOutputData(k), from, to + 1, null);
                    break;
                case CANDLE:
                    Arrays.fill((IBar[]) formulaData.getOutputData(k), from, to + 1, null);
                    break;
            }
        }
    }

    /**
     * Validate result from TA-Lib.
     * Simply check that the indexes provided from TA-Lib are not out of range.
     *
     * @param result
     * @param indicatorInfo
     * @param dataSize
     * @param formulaLookback
     * @param formulaLookforward
     * @return true if the result is valid
     */
    private boolean validateCalculationResult(IndicatorResult result, IndicatorInfo indicatorInfo, int dataSize, int formulaLookback, int formulaLookforward) {
        // Too few values. With 100 input bars, lookback 14 and lookforward 0, at least 86 are
        // needed.
        if (result.getNumberOfElements() < dataSize - formulaLookback - formulaLookforward) {
            String error = IndicatorMessages.getLackOfValuesMsg(indicatorInfo.getName(), result, dataSize, formulaLookback, formulaLookforward);
            logAndPost(error);
            return false;
        }
        // Values would run past the input. First index 14 plus 87 elements is 101, which exceeds
        // 100.
        if (result.getFirstValueIndex() + result.getNumberOfElements() > dataSize) {
            String error = IndicatorMessages.getIncorrectValuesMsg(indicatorInfo.getName(), result, dataSize, formulaLookback, formulaLookforward);
            logAndPost(error);
            return false;
        }
        // An unset last index is accepted only without lookforward; it is then set on the result
        // itself to dataSize - 1.
        if ((result.getLastValueIndex() == Integer.MIN_VALUE) && (result.getNumberOfElements() != 0)) {
            if (formulaLookforward != 0) {
                String error = IndicatorMessages.getIndexNotSetMsg(indicatorInfo.getName());
                logAndPost(error);
                return false;
            }
            result.setLastValueIndex(dataSize - 1);
        }
        // The index span must cover the expected count. Last 99 + 1 - first 14 = 86, which passes
        // with 86 required.
        if (result.getLastValueIndex() + 1 - result.getFirstValueIndex() < dataSize - formulaLookback - formulaLookforward) {
            String error = IndicatorMessages.getIncorrectIndexesMsg(indicatorInfo.getName(), result, dataSize, formulaLookback, formulaLookforward);
            logAndPost(error);
            return false;
        }
        return true;
    }
    
    /**
     * Initialize arrays for indicator calculation output value.
     * 
     * @param indicator
     * @param indicatorInfo
     * @param outArrays
     * @param outputSize
     */
    private void initArraysForOutputData(IIndicator indicator, IndicatorInfo indicatorInfo, Object[] outArrays, int outputSize) {
        // Allocates one array per output, sized outputSize and typed by its declared type, and
        // registers it with the indicator. If registration fails the error is logged and posted,
        // and this and later entries of outArrays stay null.
        int j = indicatorInfo.getNumberOfOutputs();
        for (int i = 0; i < j; i++) {
            OutputParameterInfo outputParameterInfo = indicator.getOutputParameterInfo(i);
            switch (outputParameterInfo.getType()) {
                case DOUBLE:
                    double[] arrayDouble = new double[outputSize];
                    try {
                        indicator.setOutputParameter(i, arrayDouble);
                    } catch (Throwable t) {
                        String error = StringUtils.representError(indicator, t);
                        logAndPost(error, t);
                        return;
                    }
                    outArrays[i] = arrayDouble;
                    break;
                case INT:
                    int[] arrayInt = new int[outputSize];
                    try {
                        indicator.setOutputParameter(i, arrayInt);
                    } catch (Throwable t) {
                        String error = StringUtils.representError(indicator, t);
                        logAndPost(error, t);
                        return;
                    }
                    outArrays[i] = arrayInt;
                    break;
                case OBJECT:
                    Object[] arrayObject = new Object[outputSize];
                    try {
                        indicator.setOutputParameter(i, arrayObject);
                    } catch (Throwable t) {
                        String error = StringUtils.representError(indicator, t);
                        logAndPost(error, t);
                        return;
                    }
                    outArrays[i] = arrayObject;
                    break;
                case CANDLE:
                    IBar[] arrayCandles = new IBar[outputSize];
                    try {
                        indicator.setOutputParameter(i, arrayCandles);
                    } catch (Throwable t) {
                        String error = StringUtils.representError(indicator, t);
                        logAndPost(error, t);
                        return;
                    }
                    outArrays[i] = arrayCandles;
                    break;
            }
        }
    }
    
    /**
     * Calculate indicators.
     * 
     * @param formulaData
     * @param calcDataBean
     * @param indicator
     */
    private void performCalculation(IndicatorData formulaData, CalculationDataBean calcDataBean, IIndicator indicator) {
        // Let data in buffer so it can be read without error
        if (isSuspended()) {
            // Checked again here because the formula may have waited in the pool or on the
            // indicator lock after a suspension.
            return;
        }
        
        IndicatorInfo indicatorInfo = indicator.getIndicatorInfo();
        // Subclass check of the bean; when it fails, the outputs stay as they were.
        if (!isCanCalculate(calcDataBean)) {
            return;
        }

        // The context gets the feed descriptor and time zone before any input is read or the
        // indicator runs.
        IndicatorContext indicatorContext = formulaData.getIndicatorWrapper().getIndicatorHolder().getIndicatorContext();

        // generate and set feedDescriptor
        IFeedDescriptor descriptor = createFeedDescriptor(formulaData, calcDataBean);
        indicatorContext.setFeedDescriptor(descriptor);
        indicatorContext.setJFTimeZone(calcDataBean.getTimeZone());
        
        // inputSize starts as the buffer size and is replaced by the length of the first input
        // that has no period of its own.
        int dataSize = calcDataBean.getDataSize();
        int inputSize = dataSize;

        // Uses the lookback and lookforward stored on the formula plus the largest values among
        // its parents that are in this run.
        int[] parentLookbackLookforward = getParentLookbackLookforward(formulaData.getIndicatorWrapper(), calcDataBean.getFormulasToRecalculate(), calcDataBean);
        int[] formulaLookbackLookforward = new int[2];
        formulaLookbackLookforward[0] = formulaData.getLookback() + parentLookbackLookforward[0];
        formulaLookbackLookforward[1] = formulaData.getLookforward() + parentLookbackLookforward[1];
        // The unstable extra widens only the request to a data provider; the indicator is still
        // calculated from index formulaLookbackLookforward[0].
        int unstablePeriodLookback = 0;
        if (indicatorInfo.isUnstablePeriod()) {
            unstablePeriodLookback = getUnstablePeriodLookback(indicator);
        }
        Object[] inputArrays = new Object[indicatorInfo.getNumberOfInputs()];
        int j = indicatorInfo.getNumberOfInputs();

        //region prepare input data
        for (int i = 0; i < j; i++) {
            InputParameterInfo inputParameterInfo = indicator.getInputParameterInfo(i);

            // The buffer can serve this input directly, so the subclass reads it from the bean.
            // Any failure is logged and posted and leaves the input null, which leads to empty
            // output below.
            if (isCanUseProvidedBufferData(formulaData.getIndicatorWrapper(), inputParameterInfo, calcDataBean.getBufferDataDescriptor(), calcDataBean.getTimeZone())) {
                try {
                    inputArrays[i] = getIndicatorInputData(calcDataBean, formulaData, indicator, inputParameterInfo, i);
                } catch (Throwable t) {
                    LOGGER.error(t.getMessage(), t);
                    String error = StringUtils.representError(indicator, t);
                    NotificationUtilsProvider.getNotificationUtils().postErrorMessage("Error in indicator: " + error, t, true);
                }
                // When the first input comes from the buffer, any time data the formula holds is
                // reset.
                if (i == 0 && formulaData.hasTimeData()) {
                    formulaData.resetTimeData();
                }
            } else {
                // Otherwise a data provider is asked for the period covering from..to. The end is
                // a bar start time for time or tick buffers and a bar end time for other buffers.
                DataType dataType = calcDataBean.getBufferDataDescriptor().getDataType();
                inputArrays[i] = populateIndicatorInputFromDataProvider(
                        formulaData,
                        i,
                        calcDataBean,
                        calcDataBean.getBufferDataDescriptor().getPeriod(),
                        calcDataBean.getDataTime(calcDataBean.getFrom()),
                                (dataType == DataType.TIME_PERIOD_AGGREGATION || dataType == DataType.TICKS)
                                ? calcDataBean.getDataTime(calcDataBean.getTo())
                                : calcDataBean.getDataEndTime(calcDataBean.getTo()),
                        unstablePeriodLookback + formulaLookbackLookforward[0],
                        formulaLookbackLookforward[1],
                        calcDataBean.getMaxDataUnitCount());
            }
            // A missing input clears this formula's outputs over from..to and ends the
            // calculation. The clear is locked unless in hist tester mode.
            if (inputArrays[i] == null) {
                // we have to nullify all output arrays to ensure that we do not have obsolete data
                if (AbstractIndicatorCalculator.this.histTesterMode) {
                    setupEmptyOutput(formulaData, calcDataBean, indicator);
                } else {
                    synchronized(formulaData) {
                        setupEmptyOutput(formulaData, calcDataBean, indicator);
                    }
                }
                return;
            }
            // Only inputs without their own period are compared. The first sets inputSize; a later
            // one of a different length stops the calculation without touching the outputs.
            if (inputParameterInfo.getPeriod() == null) {
                int arrayLength;
                if (inputParameterInfo.getType() == InputParameterInfo.Type.PRICE) {
                    // For price input the length of the first series is used, since all five are
                    // equally long.
                    arrayLength = ((double[][]) inputArrays[i])[0].length;
                } else {
                    arrayLength = Array.getLength(inputArrays[i]);
                }
                if (i != 0) {
                    if (arrayLength != inputSize) {
                        // different input sizes, nothing to process
                        return;
                    }
                } else {
                    inputSize = arrayLength;
                }
            }
        }
        //endregion

        // finally, let's calculate

        for (int i = 0; i < inputArrays.length; i++) {
            // Inputs are set on the shared indicator instance, which doCalculate holds locked.
            indicator.setInputParameter(i, inputArrays[i]);
        }

        // Zero elements by default, so when there is too little data prepareOutput clears
        // from..to.
        IndicatorResult result = new IndicatorResult(0, 0, 0);

        // always prepare output arrays because it could be used by other indicators
        Object[] outArrays = new Object[indicatorInfo.getNumberOfOutputs()];

        // Both the buffer and the input must hold more bars than lookback plus lookforward. With
        // 100 bars and 14 + 0 the outputs hold 86 values.
        if ((dataSize > formulaLookbackLookforward[0] + formulaLookbackLookforward[1]) && (inputSize > formulaLookbackLookforward[0] + formulaLookbackLookforward[1])) {
            int outputSize = inputSize - (formulaLookbackLookforward[0] + formulaLookbackLookforward[1]);

            initArraysForOutputData(indicator, indicatorInfo, outArrays, outputSize);
            
            //region do the indicator's calculation
            NavigableSet<ITimedData> formulaTimeData = formulaData.getLastAddedTimeData();
            // Unstable indicators with a base period are recomputed per base-period interval, each
            // with its own warm-up, and the pieces are copied into the full-size arrays kept in
            // oldOutArrays.
            if (indicatorInfo.isUnstablePeriod() && (formulaData.getIndicatorWrapper().getBasePeriod() != null)) {
                Object[] oldOutArrays = outArrays;
                int oldOutputSize = outputSize;
                outputSize = 0;
                // Each interval is {inputIndex, outputIndex, size} followed by {first time, last
                // time}.
                List<long[][]> intervals = getIntervals(formulaData, formulaTimeData, calcDataBean, inputSize, formulaLookbackLookforward[0], formulaLookbackLookforward[1]);
                for (int i = 0; i < intervals.size(); i++) {
                    long[][] interval = intervals.get(i);
                    int inputIndex = (int) interval[0][0];
                    int outputIndex = (int) interval[0][1];
                    outputSize += interval[0][2];
                    long timeFrom = interval[1][0];
                    long timeTo = interval[1][1];
                    int addition;
                    // Intervals starting inside the warm-up cannot get a full warm-up, so they are
                    // merged: sizes add up until the next interval starts past the warm-up, then
                    // one run goes from interval 0. With warm-up 100 + 14 = 114 and intervals at
                    // 14, 60 and 120 of sizes 46, 60 and 30, the first run calculates 14..119 and
                    // the second 20..149 with addition 100.
                    if (inputIndex <= unstablePeriodLookback + formulaLookbackLookforward[0]) {
                        if (i < intervals.size() - 1) {
                            interval = intervals.get(i + 1);
                            if (interval[0][0] <= unstablePeriodLookback + formulaLookbackLookforward[0]) {
                                continue;
                            }
                        }
                        interval = intervals.get(0);
                        inputIndex = (int) interval[0][0];
                        outputIndex = (int) interval[0][1];
                        timeFrom = interval[1][0];
                        addition = 0;
                    } else {
                        addition = unstablePeriodLookback;
                    }
                    // Fresh arrays hold the warm-up values plus the interval's values; the
                    // indicator writes into them.
                    outArrays = new Object[indicatorInfo.getNumberOfOutputs()];
                    initArraysForOutputData(indicator, indicatorInfo, outArrays, outputSize + addition);
                    try {
                        if (isSuspended()) {
                            return;
                        }
                        // calculation of the accumulated intervals
                        result = indicator.calculate(inputIndex - addition, inputIndex + outputSize - 1);
                        if (result == null) {
                            result = new IndicatorResult(0, 0, 0);
                        }
                    } catch (TaLibException e) {
                        Throwable t = e.getCause();
                        String error = StringUtils.representError(indicator, t);
                        logAndPost(error, t);
                        return;
                    } catch (Throwable t) {
                        String error = StringUtils.representError(indicator, t);
                        logAndPost(error, t);
                        return;
                    }
                    for (int outputSeries = 0; outputSeries < outArrays.length; outputSeries++) {
                        // Skips the first addition values, which only warm up the indicator, and
                        // copies the rest to the interval's place in the full arrays.
                        System.arraycopy(outArrays[outputSeries], addition, oldOutArrays[outputSeries], outputIndex, outputSize);
                    }
                    // Starts accumulation over for the next interval; a continue above skips this
                    // reset so sizes keep adding up.
                    outputSize = 0;
                }
                outArrays = oldOutArrays;
                outputSize = oldOutputSize;
                // The pieces together fill all oldOutputSize values, so the result is rebuilt to
                // cover them from the lookback onward.
                result.setFirstValueIndex(formulaLookbackLookforward[0]);
                result.setNumberOfElements(outputSize);
                result.setLastValueIndex(formulaLookbackLookforward[0] + outputSize - 1);
            } else {
                try {
                    if (isSuspended()) {
                        return;
                    }
                    // normal stable calculation
                    result = indicator.calculate(formulaLookbackLookforward[0], inputSize - 1 - formulaLookbackLookforward[1]);
                    if (result == null) {
                        result = new IndicatorResult(0, 0, 0);
                    }
                } catch (TaLibException e) {
                    Throwable t = e.getCause();
                    String error = StringUtils.representError(indicator, t);
                    logAndPost(error, t);
                    return;
                } catch (Throwable t) {
                    String error = StringUtils.representError(indicator, t);
                    logAndPost(error, t);
                    return;
                }
                // replace wrong lastValueIndex for lookforward indicators
                if ((formulaLookbackLookforward[1] != 0)
                        && (formulaData.getLookforward() == 0)
                        && (result.getLastValueIndex() == Integer.MIN_VALUE)
                        && (result.getNumberOfElements() != 0)) {
                    result.setLastValueIndex(result.getFirstValueIndex() + result.getNumberOfElements() - 1);
                }
            }

            // A failed check has already been logged and posted; outputs keep their previous
            // values.
            if (!validateCalculationResult(result, indicatorInfo, inputSize, formulaLookbackLookforward[0], formulaLookbackLookforward[1])) {
                return;
            }
            //endregion
            
            if (formulaTimeData != null) {
                int oldOutputSize = outputSize;
                inputSize = dataSize;
                outputSize = inputSize - (formulaLookbackLookforward[0] + formulaLookbackLookforward[1]);
                Object[] oldOutArrays = outArrays;
                outArrays = new Object[indicatorInfo.getNumberOfOutputs()];
                for (int outputSeries = 0; outputSeries < outArrays.length; outputSeries++) {
                    // Built by reflection so each new array keeps the component type of the old
                    // one.
                    outArrays[outputSeries] = Array.newInstance(oldOutArrays[outputSeries].getClass().getComponentType(), outputSize);
                }
                distributeOutputs(formulaData, calcDataBean, indicator, formulaTimeData, oldOutArrays, outArrays, inputSize, oldOutputSize, outputSize, formulaLookbackLookforward[0]);
                result.setNumberOfElements(outputSize);
            }
        }
        // update indicator output
        int firstValueIndex = result.getFirstValueIndex() + (dataSize - inputSize);
        int numberOfElements = result.getNumberOfElements();
        // Locks the formula's output unless in hist tester mode.
        if (AbstractIndicatorCalculator.this.histTesterMode) {
            prepareOutput(formulaData, calcDataBean, indicator, outArrays, firstValueIndex, numberOfElements);
        } else {
            // lock due to perform calculation again
            synchronized (formulaData) {
                prepareOutput(formulaData, calcDataBean, indicator, outArrays, firstValueIndex, numberOfElements);
            }
        }

    }

	/**
	 * Populate input array with data from provided data provider.
	 * 
	 * @param indicatorData The indicator data used to get and populate input array data.
	 * @param inputIndex The index of input array
	 * @param calcDataBean
	 * @param period The period of data
	 * @param timeFrom The data from time
	 * @param timeTo The data to time
	 * @param finalLookback The finalLookback value
	 * @param finalLookforward The finalLookforward value
	 * @param maxdataUnitCount The data unit count
	 * @return populated array
	 */
	private Object populateIndicatorInputFromDataProvider(
			IndicatorData indicatorData,
			int inputIndex,
			AbstractIndicatorCalculator.CalculationDataBean calcDataBean,
			Period period,
			long timeFrom,
			long timeTo,
			int finalLookback,
			int finalLookforward,
			int maxdataUnitCount) {
		IndicatorWrapper indicatorWrapper = indicatorData.getIndicatorWrapper();
		IIndicator indicator = indicatorWrapper.getIndicator();

		// One provider per input index; without one there is no data to calculate with.
		IBufferedTimedDataProvider<?, ?> inputDataProvider =
				indicatorData.getInputDataProviders() != null ? indicatorData.getInputDataProviders()[inputIndex] : null;
		if (inputDataProvider == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("WARN: Indicator data provider is null");
			}
			return null;
		}
		// A provider that has never received data cannot serve a request.
		if (inputDataProvider.getLastDataTime() == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("WARN: Indicator data provider doesn't have any data");
			}
			return null;
		}
		// The input has its own period when one is set for this index and it differs from the
		// buffer period or its unit.
		boolean customPeriod =
				(indicatorData.getInputPeriods() != null) &&
						(indicatorData.getInputPeriods()[inputIndex] != null) &&
						(!period.equals(indicatorData.getInputPeriods()[inputIndex]) ||
								period.getUnit() != indicatorData.getInputPeriods()[inputIndex].getUnit());
		Period inputPeriod = customPeriod ? indicatorData.getInputPeriods()[inputIndex] : period;
		// Tick inputs are handled as one-second candles.
		Period inputCandlePeriod = inputPeriod == Period.TICK ? Period.ONE_SEC : inputPeriod;
		DataType dataType = calcDataBean.getBufferDataDescriptor().getDataType();

		// Both ends are aligned to input candle starts before counting candles.
		timeFrom = DataCacheUtils.getCandleStartFast(inputCandlePeriod, timeFrom);

		long latestTo = DataCacheUtils.getCandleStartFast(inputCandlePeriod, timeTo);
		// On a time-aggregated buffer coarser than the input, the range extends to the last input
		// candle inside the buffer candle that holds timeTo. An hourly buffer at 10:00 with
		// one-minute input ends at 10:59.
		if (customPeriod && dataType == DataType.TIME_PERIOD_AGGREGATION
				&& period.getInterval() > inputCandlePeriod.getInterval()) {
			timeTo = DataCacheUtils.getCandleStartFast(period, timeTo);
			timeTo = DataCacheUtils.getNextCandleStartFast(period, timeTo) - 1;
			timeTo = DataCacheUtils.getCandleStartFast(inputCandlePeriod, timeTo);
		} else {
			timeTo = latestTo;
		}
		Long latestDataTime = inputDataProvider.getLastDataTime();
		// The range never ends past the provider's newest data.
		if (latestDataTime != null && timeTo > latestDataTime) {
			timeTo = DataCacheUtils.getCandleStartFast(inputCandlePeriod, latestDataTime);
		}

		long latestTickTime = Long.MIN_VALUE;
		// For formulas recalculated only on a new candle, the still-forming candle is dropped: if
		// the next candle would start after the latest tick, the range ends one candle earlier.
		if (indicatorData.getIndicatorWrapper().isRecalculateOnNewCandleOnly()) {
			latestTickTime = FeedDataProvider.getDefaultInstance().getLastTickTime(calcDataBean.getBufferDataDescriptor().getInstrument());
			if (latestTickTime != Long.MIN_VALUE &&
					DataCacheUtils.getNextCandleStartFast(inputCandlePeriod, timeTo) > latestTickTime) {
				timeTo = DataCacheUtils.getPreviousCandleStartFast(inputCandlePeriod, timeTo);
				latestTo = timeTo;
			}
		}

		if (timeFrom > timeTo) {
			// Requested data is already latest
			return null;
		}
		// Candles in the range plus the lookback are requested before timeTo, and the lookforward
		// after it.
		int candlesBefore = DataCacheUtils.getCandlesCountBetweenFast(inputCandlePeriod, timeFrom, timeTo) + finalLookback;
		int candlesAfter = finalLookforward;

		// The parameter is overwritten with the provider's capacity; a request that exceeds it is
		// cut to that many candles, all of them before timeTo.
		maxdataUnitCount = inputDataProvider.getMaxNumberOfDatas() * inputDataProvider.getBufferSizeMultiplier();
		if (candlesBefore + candlesAfter > maxdataUnitCount) {
			candlesBefore = maxdataUnitCount;
			candlesAfter = 0;
		}
		// Zero candles before means nothing to ask for.
		if (candlesBefore == 0) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("WARN: Nothing to request from indicator data provider");
			}
			return null;
		}

		IBufferedTimedDataSequence<?> dataSequence = inputDataProvider.getBufferedDataSequence(candlesBefore, timeTo, candlesAfter);
		// An empty result for an own-period input is retried once, ending at the provider buffer's
		// last time if that lies within the range; the lookforward is then folded into the candles
		// before.
		if (dataSequence.isEmpty() && customPeriod) {
			Long bufferLastTime = inputDataProvider.getBufferLastDataTime();
			if (bufferLastTime != null && bufferLastTime >= timeFrom && bufferLastTime <= timeTo) {
				timeTo = bufferLastTime;
				latestTo = bufferLastTime;
				candlesBefore = DataCacheUtils.getCandlesCountBetweenFast(inputCandlePeriod, timeFrom, timeTo) + finalLookback + finalLookforward;
				candlesAfter = 0;
				if (candlesBefore > maxdataUnitCount) {
					candlesBefore = maxdataUnitCount;
				}
				if (candlesBefore == 0) {
					return null;
				}
				dataSequence = inputDataProvider.getBufferedDataSequence(candlesBefore, timeTo, candlesAfter);
			}
		}

		//region extracting CandleData from bufferedDataSequence
		CandleData[] data;
		int extraBefore;
		int extraAfter;

		if (inputPeriod == Period.TICK) {
			BufferedTicksSequence tickSequence = (BufferedTicksSequence) dataSequence;
			InputParameterInfo inputParameterInfo = indicator.getInputParameterInfo(inputIndex);
			OfferSide offerSide = inputParameterInfo.getOfferSide() != null ? inputParameterInfo.getOfferSide() : indicatorWrapper.getOfferSide();
			OfferSide[] tickOfferSides = indicatorWrapper.getOfferSidesForTicks();
			// Ask candles when the input or wrapper side is ASK, or when neither gives a side and
			// the tick side for this input is ASK; bid in every other case. The tick side array is
			// only read when no side is given.
			if ((offerSide != null && offerSide == OfferSide.ASK) || (offerSide == null && tickOfferSides[inputIndex] == OfferSide.ASK)) {
				data = tickSequence.getOneSecCandlesAsk();
			} else {
				data = tickSequence.getOneSecCandlesBid();
			}
			extraBefore = tickSequence.getOneSecExtraBefore();
			extraAfter = tickSequence.getOneSecExtraAfter();
		} else {
			// Every input whose period is not ticks is expected to yield a candle sequence; any
			// other sequence type makes this cast throw.
			BufferedCandlesSequence candleSequence = (BufferedCandlesSequence) dataSequence;
			data = candleSequence.getData();
			extraBefore = dataSequence.getExtraBefore();
			extraAfter = dataSequence.getExtraAfter();
		}

		//endregion

		if (data.length < candlesBefore + candlesAfter && !customPeriod && !inputDataProvider.isAnyLoadingInProgress()) {
			inputDataProvider.getDataSequence(0, candlesBefore, timeTo, candlesAfter, 0, false, false);
		}

        {
			// extracting requested data without extra data
			// check for extra data
			if (!customPeriod) {
				// For inputs on the buffer period, leading bars older than the first input bar and
				// trailing bars not later than the last one are trimmed.
				long calcFrom = calcDataBean.getDataTime(calcDataBean.getCalcDataFromIndexInBuffer());
				long calcTo = calcDataBean.getDataTime(calcDataBean.getCalcDataToIndexInBuffer());

				while ((extraBefore < data.length) && (data[extraBefore].getTime() < calcFrom)) {
					extraBefore++;
				}
				// data[length - extraAfter] is the first trailing extra bar; while it is still
				// within the input window it is kept.
				while ((extraAfter > 0) && (data[data.length - extraAfter].getTime() <= calcTo)) {
					extraAfter--;
				}
			}

			// exclude extra data
			if ((extraBefore > 0) || (extraAfter > 0)) {
				// Keeps only the middle part between the leading and trailing extras.
				CandleData[] newData = new CandleData[data.length - extraBefore - extraAfter];
				System.arraycopy(data, extraBefore, newData, 0, newData.length);
				data = newData;
			}
		}

		if (data.length == 0) {
			// An empty but non-null input lets the calculation go on with zero bars, so outputs
			// are cleared rather than left as they were.
			Object inputArray = extractInputDataForIndicator(
					indicator.getInputParameterInfo(inputIndex),
					indicatorData.getIndicatorWrapper().getAppliedPricesForCandles()[inputIndex],
					new CandleData[0]);
			return inputArray;
		}

		int flats = 0;
		// Appends flat candles at the last close with zero volume up to latestTo. With one-minute
		// bars, a last bar at 10:05 and latestTo 10:08, if the helper counts 4 bars, 3 are added:
		// 10:06, 10:07 and 10:08.
		if (latestTo > data[data.length - 1].getTime()) {
			flats = DataCacheUtils.getCandlesCountBetweenFast(inputCandlePeriod, data[data.length - 1].getTime(), latestTo) - 1;
		}

		CandleData[] correctData;
		if (flats > 0) {
			correctData = new CandleData[data.length + flats];
			System.arraycopy(data, 0, correctData, 0, data.length);
			CandleData lastCandle = correctData[data.length - 1];
			long time = DataCacheUtils.getNextCandleStartFast(inputCandlePeriod, lastCandle.time);
			for (int i = 1; i <= flats; i++, time = DataCacheUtils.getNextCandleStartFast(inputCandlePeriod, time)) {
				correctData[data.length - 1 + i] = new CandleData(time, lastCandle.close, lastCandle.close, lastCandle.close, lastCandle.close, 0);
			}
		} else {
			correctData = data;
		}

		// fill gaps so that the data matches the buffer index range
		if (!customPeriod && (indicatorData.getInputInstruments() != null) && (indicatorData.getInputInstruments()[inputIndex] != null)) {
			int idxFrom = calcDataBean.getCalcDataFromIndexInBuffer();
			int idxTo = calcDataBean.getCalcDataToIndexInBuffer();

			if (correctData.length != idxTo - idxFrom + 1) {
				List<CandleData> loadedData = new ArrayList<>(Arrays.asList(correctData));
				for (int i = idxFrom; i <= idxTo; i++) {
					long time = calcDataBean.getDataTime(i);
					int k = i - idxFrom;
					while (loadedData.size() > k && loadedData.get(k).getTime() < time) {
						loadedData.remove(k);
					}
					if ((loadedData.size() <= k) || (loadedData.get(k).getTime() > time)) {
						double price = k > 0 ? loadedData.get(k - 1).getClose() : Double.NaN;
						loadedData.add(k, new CandleData(time, price, price, price, price, 0));
					}
				}

				correctData = loadedData.toArray(new CandleData[]{});
			}
		}

		// Only input 0 records its bars on the formula, with the buffer's time span. The span is
		// aligned to input candles for own-period inputs and excludes the forming candle in
		// new-candle-only mode.
		if (inputIndex == 0) {
			long bufferFrom = calcDataBean.getDataTime(0);
			long bufferTo = calcDataBean.getDataEndTime(calcDataBean.getLastIndex());
			if (customPeriod) {
				bufferFrom = DataCacheUtils.getCandleStartFast(inputCandlePeriod, bufferFrom);
				bufferTo = DataCacheUtils.getCandleStartFast(inputCandlePeriod, bufferTo);
			}
			if (indicatorData.getIndicatorWrapper().isRecalculateOnNewCandleOnly() && (latestTickTime != Long.MIN_VALUE) &&
					(DataCacheUtils.getNextCandleStartFast(inputCandlePeriod, bufferTo) > latestTickTime)) {
				bufferTo = DataCacheUtils.getPreviousCandleStartFast(inputCandlePeriod, bufferTo);
			}
			indicatorData.addTimeData(correctData, bufferFrom, bufferTo, maxdataUnitCount);
		}

		//region extract data for indicator's calculations

		Object inputArray = extractInputDataForIndicator(indicator.getInputParameterInfo(inputIndex),
				indicatorData.getIndicatorWrapper().getAppliedPricesForCandles()[inputIndex],
				correctData);
		//endregion
		return inputArray;
	}

    /**
     * Update indicator output with calculated data
     *
     * @param from
     * @param to
     * @param calcDataFromIndexInBuffer index of data buffer element that is start of calculation data 
     * @param calculatedOutput
     * @param firstValueIndex
     * @param numberOfElements
     * @param formulaDataOutput
     * @param outputType
     * @param lastIndex
     * @param bufferLength
     */
    protected void fillFormulaDataOutput(
            int from,
            int to,
            int calcDataFromIndexInBuffer,
            Object formulaDataOutput,
            int firstValueIndex,
            int numberOfElements,
            Object calculatedOutput,
            OutputParameterInfo.Type outputType,
            int lastIndex,
            int bufferLength) {
        // toSkip is the number of input positions before from; calculated value 0 belongs to input
        // position firstValueIndex.
        int toSkip = 0;
        if (calcDataFromIndexInBuffer <= from) {
            toSkip = from - calcDataFromIndexInBuffer;
        }
        int valuesNA = firstValueIndex - toSkip;
        int calcOutputFrom, formulaDataOutputFrom;
        // The first value falls after from. With input start 0, from 0 and first value 14, cells
        // from..13 get the empty marker and copying starts at from + 14.
        if (valuesNA > 0) {
            calcOutputFrom = 0;
            if (lastIndex - from + 1 < valuesNA) {
                // Guards against clearing past lastIndex.
                throw new RuntimeException("Cannot happen: fill [" + valuesNA + "] from [" + from + "/" + (lastIndex + 1) + "]");
            }
            formulaDataOutputFrom = from + valuesNA;
            switch (outputType) {
                case DOUBLE:
                    double[] formulaDataOutputDouble = (double[]) formulaDataOutput;
                    Arrays.fill(formulaDataOutputDouble, from, formulaDataOutputFrom, Double.NaN);
                    break;
                case INT:
                    int[] formulaDataOutputInt = (int[]) formulaDataOutput;
                    Arrays.fill(formulaDataOutputInt, from, formulaDataOutputFrom, Integer.MIN_VALUE);
                    break;
                case OBJECT:
                    Object[] formulaDataOutputObject = (Object[]) formulaDataOutput;
                    Arrays.fill(formulaDataOutputObject, from, formulaDataOutputFrom, null);
                    break;
                case CANDLE:
                    IBar[] formulaDataOutputBar = (IBar[]) formulaDataOutput;
                    Arrays.fill(formulaDataOutputBar, from, formulaDataOutputFrom, null);
                    break;
            }
        } else {
            formulaDataOutputFrom = from;
            // The first value falls at or before from, so the leading values are skipped. With
            // input start 5, from 25 and first value 14, toSkip is 20 and copying starts at value
            // 6 into from, with 6 fewer elements.
            calcOutputFrom = toSkip - firstValueIndex;
            numberOfElements -= calcOutputFrom;
        }
        // Guards against a negative count or a copy past lastIndex.
        if ((numberOfElements < 0) || (lastIndex - formulaDataOutputFrom + 1 < numberOfElements)) {
            throw new RuntimeException("Cannot happen: copy [" + numberOfElements + "] from [" + calcOutputFrom + "/" + Array.getLength(calculatedOutput) + "] to [" + formulaDataOutputFrom + "/" + (lastIndex + 1) + "]");
        }
        System.arraycopy(calculatedOutput, calcOutputFrom, formulaDataOutput, formulaDataOutputFrom, numberOfElements);
        // Cells after the copied values up to to get the empty marker, so nothing old remains
        // inside the recalculated range.
        if (to - (formulaDataOutputFrom + numberOfElements) + 1 > 0) {
            switch (outputType) {
                case DOUBLE:
                    double[] formulaDataOutputDouble = (double[]) formulaDataOutput;
                    Arrays.fill(formulaDataOutputDouble, formulaDataOutputFrom + numberOfElements, to + 1, Double.NaN);
                    break;
                case INT:
                    int[] formulaDataOutputInt = (int[]) formulaDataOutput;
                    Arrays.fill(formulaDataOutputInt, formulaDataOutputFrom + numberOfElements, to + 1, Integer.MIN_VALUE);
                    break;
                case OBJECT:
                    Object[] formulaDataOutputObject = (Object[]) formulaDataOutput;
                    Arrays.fill(formulaDataOutputObject, formulaDataOutputFrom + numberOfElements, to + 1, null);
                    break;
                case CANDLE:
                    IBar[] formulaDataOutputBar = (IBar[]) formulaDataOutput;
                    Arrays.fill(formulaDataOutputBar, formulaDataOutputFrom + numberOfElements, to + 1, null);
                    break;
            }
        }
    }

    /**
     * The daily variants compare as plain DAILY against the buffer's period; null and other
     * periods are returned unchanged.
     */
    protected Period noFilterPeriod(Period interval) {
        if (interval == null) {
            return null;
        } else if (interval == Period.DAILY_SKIP_SUNDAY || interval == Period.DAILY_SUNDAY_IN_MONDAY) {
            return Period.DAILY;
        }
        return interval;
    }

    /**
     * Returns the period only when it is one of the three daily kinds, otherwise null.
     */
    protected Period dailyFilterPeriod(Period interval) {
        return (interval == Period.DAILY
                || interval == Period.DAILY_SKIP_SUNDAY
                || interval == Period.DAILY_SUNDAY_IN_MONDAY)
            ? interval : null;
    }

    /**
     * Logs the raw text and posts it wrapped as an indicator error message.
     */
    protected void logAndPost(final String error) {
        LOGGER.error(error);
        final String msg = IndicatorMessages.getIndicatorErrorMsg(error);
        NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, true);
    }

    /**
     * Logs the throwable's own message and stack trace, while the post carries the given error
     * text and the throwable.
     */
    protected void logAndPost(final String error, final Throwable t) {
        LOGGER.error(t.getMessage(), t);
        final String msg = IndicatorMessages.getIndicatorErrorMsg(error);
        NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, t, true);
    }

    protected abstract IFeedDescriptor createFeedDescriptor(IndicatorData indicatorData, CalculationDataBean calcDataBean);
    
    /**
     * Decides whether an input can be read straight from this buffer. Values on the input
     * parameter override the wrapper's. An input with nothing specified always can, and one that
     * needs a period cannot use a buffer without one. Otherwise each given side, period,
     * instrument and filter must match the descriptor, and a period also needs a time-aggregated
     * buffer. DAILY_SKIP_SUNDAY matches a DAILY buffer whose daily filter is DAILY_SKIP_SUNDAY.
     */
    protected boolean isCanUseProvidedBufferData(
            IndicatorWrapper indicatorWrapper,
            InputParameterInfo inputParamInfo,
            TimedDataDescriptor dataDescriptor,
            JFTimeZone timeZone) {
        boolean res = false;
        Instrument inputInstrument = inputParamInfo.getInstrument() != null ? inputParamInfo.getInstrument() : indicatorWrapper.getInstrument();
        Period inputPeriod = inputParamInfo.getPeriod() != null ? inputParamInfo.getPeriod(timeZone) : indicatorWrapper.getPeriod(timeZone);
        OfferSide inputOfferSide = inputParamInfo.getOfferSide() != null ? inputParamInfo.getOfferSide() : indicatorWrapper.getOfferSide();
        if ((inputOfferSide == null) && (inputPeriod == null) && (inputInstrument == null) && (inputParamInfo.getFilter() == null)) {
            res = true;
        } else if (inputPeriod != null && dataDescriptor.getPeriod() == null) {
            res = false;
        } else if (((inputOfferSide == null) || (inputOfferSide == dataDescriptor.getOfferSide()))
                && ((inputPeriod == null) || ((dataDescriptor.getDataType() == DataType.TIME_PERIOD_AGGREGATION)
                    && Objects.equals(noFilterPeriod(inputPeriod), dataDescriptor.getPeriod())
                    && (dailyFilterPeriod(inputPeriod) == null
                        || Objects.equals(dailyFilterPeriod(inputPeriod),
                                dataDescriptor.getDailyFilterPeriod()))))
                && ((inputInstrument == null) || (inputInstrument == dataDescriptor.getInstrument()))
                && ((inputParamInfo.getFilter() == null) || (inputParamInfo.getFilter() == dataDescriptor.getFilter()))) {
            res = true;
        }
        return res;
    }

    /**
     * Gets intervals for calculation.
     * 
     * @param formulaData
     * @param formulaTimeData
     * @param calcDataBean
     * @param inputSize
     * @param formulaLookback
     * @param formulaLookforward
     * @return list of intervals
     */
    protected List<long[][]> getIntervals(
            IndicatorData formulaData,
            NavigableSet<ITimedData> formulaTimeData,
            CalculationDataBean calcDataBean,
            int inputSize,
            int formulaLookback,
            int formulaLookforward) {
        // Splits the calculation range into runs of consecutive bars that share one base-period
        // candle; each run is {inputIndex, outputIndex, size} plus {first time, last time}.
        List<long[][]> intervals = new ArrayList<>();
        final Period basePeriod = formulaData.getIndicatorWrapper().getBasePeriod(calcDataBean.getTimeZone());
        int inputIndex = formulaLookback;
        int outputIndex = 0;

        if (formulaTimeData != null) {
            Iterator<ITimedData> iterator = formulaTimeData.iterator();
            // The first lookback bars only feed history and start no interval.
            int skip = formulaLookback;
            while ((skip > 0) && iterator.hasNext()) {
                iterator.next();
                skip--;
            }
            if (iterator.hasNext()) {
                ITimedData candle = iterator.next();
                // Stops lookforward bars before the end; each run ends at the next base-period
                // start or at that limit.
                while ((candle != null) && (inputIndex < formulaTimeData.size() - formulaLookforward)) {
                    ITimedData startCandle = candle;
                    long timeFrom = startCandle.getTime();
                    long basePeriodStart = DataCacheUtils.getCandleStartFast(basePeriod, timeFrom);
                    // Start of the next base-period candle, where the current run must end.
                    basePeriodStart = DataCacheUtils.getNextCandleStartFast(basePeriod, basePeriodStart);
                    int outputSize = 0;
                    ITimedData endCandle;
                    // A run always takes at least its first bar.
                    do {
                        endCandle = candle;
                        outputSize++;
                        if (iterator.hasNext()) {
                            candle = iterator.next();
                        } else {
                            candle = null;
                        }
                    } while ((candle != null) && (inputIndex + outputSize < formulaTimeData.size() - formulaLookforward) && (candle.getTime() < basePeriodStart));
                    intervals.add(new long[][] {new long[] {inputIndex, outputIndex, outputSize}, new long[] {startCandle.getTime(), endCandle.getTime()}});
                    inputIndex += outputSize;
                    outputIndex += outputSize;
                }
            }
        } else {
            ITimedData[] timeData = getTimeData(calcDataBean);
            // gapLength is how many buffer bars precede the input. With 100 buffer bars and an
            // input of 80 it is 20, so input position i is buffer bar i + 20.
            int gapLength = timeData.length - inputSize;
            long timeFrom = timeData[inputIndex + gapLength].getTime();
            long basePeriodStart = DataCacheUtils.getCandleStartFast(basePeriod, timeFrom);
            while (inputIndex + gapLength < timeData.length - formulaLookforward) {
                // The boundary moves one base candle per loop; a base candle with no bars adds no
                // interval.
                basePeriodStart = DataCacheUtils.getNextCandleStartFast(basePeriod, basePeriodStart);
                int outputSize = 0;
                while ((inputIndex + gapLength + outputSize < timeData.length - formulaLookforward) && (timeData[inputIndex + gapLength + outputSize].getTime() < basePeriodStart)) {
                    outputSize++;
                }
                if (outputSize != 0) {
                    intervals.add(new long[][] {new long[] {inputIndex, outputIndex, outputSize}, new long[] {timeData[inputIndex + gapLength].getTime(), timeData[(inputIndex + gapLength + outputSize - 1)].getTime()}});
                    inputIndex += outputSize;
                    outputIndex += outputSize;
                }
            }
        }
        return intervals;
    }

    protected void distributeOutputs(IndicatorData formulaData, CalculationDataBean calcDataBean, IIndicator indicator, NavigableSet<ITimedData> formulaTimeData, Object[] oldOutArrays, Object[] outArrays, int inputSize, int oldOutputSize, int outputSize, int firstValueIndex) {
        // Walks backwards from the newest bars. oldOutputIndex runs over values per formula bar,
        // inputIndex over buffer bars, and outputIndex over the new per-buffer-bar arrays.
        int oldOutputIndex = oldOutputSize - 1;
        int barOutputIndex = -1;
        int inputIndex = inputSize - 1 - formulaData.getLookforward();
        int outputIndex = outputSize - 1;
        int toSkip = 0;
        // Buffer bars before from need no values, so the backward walk stops once it reaches them.
        if (calcDataBean.getCalcDataFromIndexInBuffer() <= calcDataBean.getFrom()) {
            toSkip = calcDataBean.getFrom() - calcDataBean.getCalcDataFromIndexInBuffer();
        }
        // loaded data is more then was calculated, so skip not calculated data
        if (firstValueIndex < toSkip) {
            toSkip -= firstValueIndex;
        }
        ITimedData[] timeData = getTimeData(calcDataBean);
        // Period used to find where the newest formula bar ends; ticks use one-second steps.
        Period period = formulaData.getIndicatorWrapper().getPeriod();
        if (period == null) {
            period = calcDataBean.getBufferDataDescriptor().getPeriod();
        }
        if (period == Period.TICK) {
            period = Period.ONE_SEC;
        }

        // Buffer bars at or after this time get empty values. After skipping lookforward bars it
        // is the time of the oldest skipped bar; without a skip it is the end of the newest
        // formula bar.
        long formulaLatestTime = Long.MAX_VALUE;
        Iterator<ITimedData> iterator = formulaTimeData.descendingIterator();
        int skip = formulaData.getLookforward();
        while ((skip > 0) && iterator.hasNext()) {
            ITimedData formulaBar = iterator.next();
            formulaLatestTime = formulaBar.getTime();
            skip--;
        }
        while (iterator.hasNext() && (oldOutputIndex >= 0) && (outputIndex >= toSkip)) {
            ITimedData formulaBar = iterator.next();
            if (formulaLatestTime == Long.MAX_VALUE) {
                formulaLatestTime = DataCacheUtils.getNextCandleStartFast(period, formulaBar.getTime());
            }
            Object[] values = new Object[oldOutArrays.length];
            for (int outputSeries = 0; outputSeries < oldOutArrays.length; outputSeries++) {
                values[outputSeries] = Array.get(oldOutArrays[outputSeries], oldOutputIndex);
            }
            // Each formula bar's values are also stored on the formula, keyed by that bar.
            formulaData.setFormulaValues(formulaBar, values);
            if (barOutputIndex < 0) {
                barOutputIndex = oldOutputIndex;
            }
            // Every buffer bar not earlier than the formula bar gets that bar's values, going back
            // until the previous formula bar's time.
            while ((inputIndex >= 0) && (timeData[inputIndex].getTime() >= formulaBar.getTime()) && (outputIndex >= toSkip)) {
                if (barOutputIndex < 0) {
                    barOutputIndex = oldOutputIndex;
                }
                for (int outputSeries = 0; outputSeries < outArrays.length; outputSeries++) {
                    // Buffer bars later than the newest valued formula bar get NaN or
                    // Integer.MIN_VALUE; other output types keep the new array's null.
                    if (timeData[inputIndex].getTime() < formulaLatestTime) {
                        System.arraycopy(oldOutArrays[outputSeries], barOutputIndex, outArrays[outputSeries], outputIndex, 1);
                    } else {
                        OutputParameterInfo outputParameterInfo = indicator.getOutputParameterInfo(outputSeries);
                        switch (outputParameterInfo.getType()) {
                            case DOUBLE:
                                Array.set(outArrays[outputSeries], outputIndex, Double.NaN);
                                break;
                            case INT:
                                Array.set(outArrays[outputSeries], outputIndex, Integer.MIN_VALUE);
                                break;
                        }
                    }
                }
                inputIndex--;
                outputIndex--;
                barOutputIndex = -1;
            }
            oldOutputIndex--;
        }
        // Leading positions the walk did not reach are set to NaN or Integer.MIN_VALUE; Object and
        // bar outputs keep null.
        if (outputIndex >= 0) {
            for (int outputSeries = 0; outputSeries < outArrays.length; outputSeries++) {
                OutputParameterInfo outputParameterInfo = indicator.getOutputParameterInfo(outputSeries);
                switch (outputParameterInfo.getType()) {
                    case DOUBLE:
                        Arrays.fill((double[]) outArrays[outputSeries], 0, outputIndex + 1, Double.NaN);
                        break;
                    case INT:
                        Arrays.fill((int[]) outArrays[outputSeries], 0, outputIndex + 1, Integer.MIN_VALUE);
                        break;
                }
            }
        }
    }
    
    /**
     * Time data for each buffer index, used by getIntervals and distributeOutputs; indexes are
     * buffer positions from 0.
     */
    protected abstract ITimedData[] getTimeData(CalculationDataBean calcDataBean);

    /**
     * State for one calculate run, shared by the service thread and all workers. Subclasses map
     * buffer indexes to times and back.
     */
    protected abstract static class CalculationDataBean {
        private TimedDataDescriptor bufferDataDescriptor;
        private JFTimeZone timeZone;
        /**
         * Buffer index range that outputs are written for; gatherData widens it.
         */
        private int from;
        private int to;
        /**
         * Index of the newest buffer bar; outputs shorter than this are not written.
         */
        private int lastIndex;
        /**
         * Most buffered bars a provider request may use; populateIndicatorInputFromDataProvider
         * replaces it with the provider's own capacity.
         */
        private int maxDataUnitCount;
        private Collection<IndicatorData> formulasToRecalculate;
        private int greatestLookback;
        private int greatestLookforward;
        private double[][][] doubleInput;
        private double[][][] priceInput;
        /**
         * Time of the newest input bar, set by the subclass hook; prepareOutput uses it to decide
         * when cached last values start over.
         */
        private long calcDataLastInputTime;
        // index of data buffer element that is start of calculation data 
        private int calcDataFromIndexInBuffer;
        // index of data buffer element that is end of calculation data 
        private int calcDataToIndexInBuffer;

        protected abstract int getDataSize();
        protected abstract long getDataTime(int index);
        protected abstract long getDataEndTime(int index);
        /**
         * Exact lookup; a negative result means the time is not in the buffer.
         */
        protected abstract int getDataIndex(long time);
        /**
         * May be negative; the caller treats that as index 0.
         */
        protected abstract int getApproximateDataIndex(long time);

        public TimedDataDescriptor getBufferDataDescriptor() {
            return bufferDataDescriptor;
        }

        public void setBufferDataDescriptor(TimedDataDescriptor bufferDataDescriptor) {
            this.bufferDataDescriptor = bufferDataDescriptor;
        }

        public JFTimeZone getTimeZone() {
            return timeZone;
        }

        public void setTimeZone(JFTimeZone timeZone) {
            this.timeZone = timeZone;
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public int getTo() {
            return to;
        }

        public void setTo(int to) {
            this.to = to;
        }

        public int getLastIndex() {
            return lastIndex;
        }

        public void setLastIndex(int lastIndex) {
            this.lastIndex = lastIndex;
        }

        public Collection<IndicatorData> getFormulasToRecalculate() {
            return formulasToRecalculate;
        }

        public void setFormulasToRecalculate(Collection<IndicatorData> formulasToRecalculate) {
            this.formulasToRecalculate = formulasToRecalculate;
        }

        public int getGreatestLookback() {
            return greatestLookback;
        }

        public void setGreatestLookback(int greatestLookback) {
            this.greatestLookback = greatestLookback;
        }

        public int getGreatestLookforward() {
            return greatestLookforward;
        }

        public void setGreatestLookforward(int greatestLookforward) {
            this.greatestLookforward = greatestLookforward;
        }

        public double[][][] getDoubleInput() {
            return doubleInput;
        }

        public void setDoubleInput(double[][][] doubleInput) {
            this.doubleInput = doubleInput;
        }

        public double[][][] getPriceInput() {
            return priceInput;
        }

        public void setPriceInput(double[][][] priceInput) {
            this.priceInput = priceInput;
        }

        public int getMaxDataUnitCount() {
            return maxDataUnitCount;
        }

        public void setMaxDataUnitCount(int maxDataUnitCount) {
            this.maxDataUnitCount = maxDataUnitCount;
        }
        
        public int getCalcDataFromIndexInBuffer() {
            return calcDataFromIndexInBuffer;
        }

        public void setCalcDataFromIndexInBuffer(int calcDataFromIndexInBuffer) {
            this.calcDataFromIndexInBuffer = calcDataFromIndexInBuffer;
        }

        public int getCalcDataToIndexInBuffer() {
            return calcDataToIndexInBuffer;
        }

        public void setCalcDataToIndexInBuffer(int calcDataToIndexInBuffer) {
            this.calcDataToIndexInBuffer = calcDataToIndexInBuffer;
        }

        public long getCalcDataLastInputTime() {
            return calcDataLastInputTime;
        }

        public void setCalcDataLastInputTime(long calcDataLastInputTime) {
            this.calcDataLastInputTime = calcDataLastInputTime;
        }

        /**
         * Finds the formula with this id in the run and copies one of its double outputs, starting
         * at the first input bar. The copy is one value per data element, optionally without
         * leading NaNs. It returns null for an unknown id or output index and throws if that
         * output is not double.
         */
        public double[] getIndicatorOutput(int id, int index, boolean skipLeadingNaNs) {
            IndicatorData formulaData = null;
            for (IndicatorData formula : formulasToRecalculate) {
                if (formula.getId() == id) {
                    formulaData = formula;
                    break;
                }
            }
            if ((formulaData != null) && (index >= 0) && (index < formulaData.getNumOutputs())) {
                double[] parentOutput = (double[]) formulaData.getOutputData(index);
                int gapLength = 0;
                if (skipLeadingNaNs) {
                    // Counts NaN values from the first input bar onward, stopping at the array
                    // end.
                    while ((calcDataFromIndexInBuffer + gapLength < parentOutput.length)
                            && Double.isNaN(parentOutput[calcDataFromIndexInBuffer + gapLength])) {
                        gapLength++;
                    }
                }
                // With 80 data elements and 14 leading NaNs, 66 values are copied from
                // calcDataFromIndexInBuffer + 14.
                int calcDataSize = Math.max(getDataSize() - gapLength, 0);
                double[] indicatorOutput = new double[calcDataSize];
                if (calcDataSize > 0) {
                    // When the parent output is too short to hold the range, every value is NaN.
                    if (calcDataFromIndexInBuffer + gapLength + calcDataSize <= parentOutput.length) {
                        System.arraycopy(
                                parentOutput,
                                calcDataFromIndexInBuffer + gapLength,
                                indicatorOutput,
                                0,
                                calcDataSize);
                    } else {
                        // parent output doesn't contain calculated data
                        Arrays.fill(indicatorOutput, Double.NaN);
                    }
                }
                return indicatorOutput;
            }
            return null;
        }
    }
}
