/*
 * Keeps a chart's indicators in an insertion-ordered map guarded by the object's monitor, and
 * lends itself through an AccessManager whose lock is separate from that monitor. Edits, buffer
 * resizes and data callbacks only set the outputsStale flag or resize outputs. The work happens
 * lazily in getDataSequence, which runs calculateIfStale under the monitor and then copies each
 * enabled indicator's outputs for the requested range. calculateIfStale passes the enabled
 * indicators, split into two lists, to the abstract calculate and waits on a latch. setActive
 * drives start and stop, which register with the bar provider and suspend or resume both
 * calculators.
 */
package com.dalralix.charts.dataprovider.indicator.provider;

import com.dalralix.api.ITimedData;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.IFormulaTimeData;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;
import com.dalralix.charts.dataprovider.concurrent.AccessManager;
import com.dalralix.charts.dataprovider.concurrent.IAccess;
import com.dalralix.charts.dataprovider.concurrent.IAccessManager;
import com.dalralix.charts.dataprovider.concurrent.IAccessable;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedTicksSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.IBufferedTimedDataSequence;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;
import com.dalralix.charts.dataprovider.indicator.calculator.AbstractIndicatorCalculator;
import com.dalralix.charts.dataprovider.listener.IIndicatorDataChangeListener;
import com.dalralix.charts.dataprovider.listener.ITimedDataChangeListener;
import com.dalralix.charts.dataprovider.timed.IBufferedTimedDataProvider;
import com.dalralix.charts.math.dataprovider.TargetProcessEnum;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The indicators of one chart over its buffered bar provider. Their outputs are kept in arrays
 * aligned to the provider's main buffer; a change of the buffer's bars marks them stale, and the
 * next sequence asked for calculates them again over the whole buffer, the recalculate-all
 * formulas on their own calculator. A sequence holds the outputs of the bars of the chart's
 * sequence.
 */
public abstract class AbstractIndicatorDataProvider<T extends ITimedData, S extends IBufferedTimedDataSequence<T>,
        P extends IBufferedTimedDataProvider<T, S>, C extends AbstractIndicatorCalculator>
        implements IIndicatorDataProvider, IAccessable<IIndicatorDataProvider>, ITimedDataChangeListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractIndicatorDataProvider.class);

    protected final P timedDataProvider;
    protected final IFeedDataProvider feedDataProvider;
    protected final ICacheChangeTracker cacheChangeTracker;
    protected final C indicatorCalculator;
    /**
     * A second instance from the same factory, so recalculate-all formulas run apart from the
     * others; calculateIfStale waits for both.
     */
    protected final C recAllIndicatorCalculator;

    /**
     * Guarded by this; its add order decides the order of the calculation lists.
     */
    private final Map<Integer, IndicatorData> formulas = new LinkedHashMap<>();
    /**
     * Per-indicator listeners. The lists are copy-on-write and are read through a snapshot taken
     * under the monitor.
     */
    private final Map<Integer, List<ITimedDataChangeListener>> indicatorListeners = new HashMap<>();
    /**
     * Copy-on-write, so listeners are called without the monitor and may be added or removed
     * during a notification.
     */
    private final List<IIndicatorDataChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Its lock is not the object's monitor, so holding an access does not keep other threads out
     * of the synchronized methods.
     */
    private final IAccessManager<IIndicatorDataProvider> accessManager = new AccessManager<>(this);
    private final AtomicBoolean active = new AtomicBoolean(false);
    private volatile JFTimeZone timeZone;
    /**
     * volatile because data callbacks set it without the monitor; it starts true so the first
     * sequence calculates.
     */
    private volatile boolean outputsStale = true;
    /**
     * Bar times of the buffer when the outputs were last calculated, compared in calculateIfStale.
     */
    private long[] calculatedBufferTimes = new long[0];

    public AbstractIndicatorDataProvider(P timedDataProvider, IFeedDataProvider feedDataProvider,
            ICacheChangeTracker cacheChangeTracker) {
        this.timedDataProvider = timedDataProvider;
        this.feedDataProvider = feedDataProvider;
        this.cacheChangeTracker = cacheChangeTracker;
        Period period = timedDataProvider.getDataDescriptor().getPeriod();
        // Charts without a period use UTC.
        this.timeZone = period != null ? period.getJFTimeZone() : JFTimeZone.UTC;
        // Called from the constructor before subclass fields are set, so createIndicatorCalculator
        // must not depend on them.
        indicatorCalculator = createIndicatorCalculator();
        recAllIndicatorCalculator = createIndicatorCalculator();
    }

    /**
     * Must make doneSignal reach zero. calculateIfStale waits for that with no timeout, while
     * holding the monitor.
     */
    protected abstract void calculate(S data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
            Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal);

    protected abstract void calculate(S data, TimedDataDescriptor bufferData, int startInd, int endInd,
            Collection<IndicatorData> instrumentSpecificFormulas, Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal);

    protected abstract void calculateInProgressData(S data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
            Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal);

    protected abstract C createIndicatorCalculator();

    @Override
    public IAccess<IIndicatorDataProvider> getAccess() {
        return accessManager.getAccess();
    }

    private int getBufferSize() {
        // Size handed to each IndicatorData; for example, 500 data with a multiplier of 3 gives
        // 1500.
        return timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier();
    }

    @Override
    public synchronized boolean containsIndicator(int indicatorID) {
        return formulas.containsKey(indicatorID);
    }

    @Override
    public boolean addIndicator(IndicatorWrapper indicatorWrapper) throws IllegalArgumentException {
        synchronized (this) {
            // Duplicate ids are rejected before anything changes.
            if (formulas.containsKey(indicatorWrapper.getId())) {
                throw new IllegalArgumentException("Indicator " + indicatorWrapper.getId() + " is already added");
            }
            formulas.put(indicatorWrapper.getId(), new IndicatorData(indicatorWrapper, timeZone, getBufferSize()));
            outputsStale = true;
        }
        // Listeners hear the new indicator's largest absolute shift, after the monitor is
        // released.
        for (IIndicatorDataChangeListener listener : listeners) {
            listener.indicatorAdded(getMaxShift(indicatorWrapper));
        }
        return true;
    }

    @Override
    public boolean editIndicator(int indicatorID, boolean active, boolean visible) throws IllegalArgumentException {
        IndicatorData formula;
        synchronized (this) {
            // Throws IllegalArgumentException for an unknown id. The output is cleared and
            // recalculated on the next sequence.
            formula = getFormula(indicatorID);
            formula.setDisabledIndicator(!active);
            formula.setWhatsOptional(formula.getIndicatorWrapper());
            formula.resetOutput();
            outputsStale = true;
        }
        for (IIndicatorDataChangeListener listener : listeners) {
            listener.indicatorChanged(getMaxShift(formula.getIndicatorWrapper()));
        }
        return true;
    }

    @Override
    public boolean removeIndicator(int indicatorId) throws IllegalArgumentException {
        IndicatorData formula;
        synchronized (this) {
            formula = getFormula(indicatorId);
            formulas.remove(indicatorId);
            indicatorListeners.remove(indicatorId);
        }
        // Input providers are disposed after the monitor is released.
        formula.disposeOfInputProviders();
        for (IIndicatorDataChangeListener listener : listeners) {
            listener.indicatorRemoved(getMaxShift(formula.getIndicatorWrapper()));
        }
        return true;
    }

    @Override
    public Collection<Integer> removeIndicators(Collection<Integer> indicatorIds) {
        List<Integer> removed = new ArrayList<>();
        List<Integer> shiftCounts = new ArrayList<>();
        synchronized (this) {
            // Unknown ids are skipped, and disposal here happens under the monitor.
            for (Integer id : indicatorIds) {
                IndicatorData formula = formulas.remove(id);
                if (formula != null) {
                    indicatorListeners.remove(id);
                    formula.disposeOfInputProviders();
                    removed.add(id);
                    shiftCounts.add(getMaxShift(formula.getIndicatorWrapper()));
                }
            }
        }
        // Listeners are told even when nothing was removed, with an empty list in that case; the
        // shifts follow removal order.
        for (IIndicatorDataChangeListener listener : listeners) {
            listener.indicatorsRemoved(shiftCounts);
        }
        return removed;
    }

    @Override
    public void resetIndicators(List<IndicatorWrapper> indicators) {
        synchronized (this) {
            // removeIndicators takes the same monitor again, which reentrancy allows. The re-adds
            // run one at a time outside it, and a duplicate id in the list throws after the
            // earlier ones were added.
            removeIndicators(new ArrayList<>(formulas.keySet()));
        }
        for (IndicatorWrapper indicator : indicators) {
            addIndicator(indicator);
        }
    }

    private IndicatorData getFormula(int indicatorID) {
        IndicatorData formula = formulas.get(indicatorID);
        if (formula == null) {
            throw new IllegalArgumentException("No indicator " + indicatorID);
        }
        return formula;
    }

    private static int getMaxShift(IndicatorWrapper indicatorWrapper) {
        // Largest absolute shift, 0 with none; for example, shifts -3 and 2 give 3.
        int maxShift = 0;
        for (int shift : indicatorWrapper.getOutputShifts()) {
            maxShift = Math.max(maxShift, Math.abs(shift));
        }
        return maxShift;
    }

    @Override
    public void addDataChangeListener(IIndicatorDataChangeListener indicatorDataChangeListener) {
        listeners.add(indicatorDataChangeListener);
    }

    @Override
    public void removeDataChangeListener(IIndicatorDataChangeListener indicatorDataChangeListener) {
        listeners.remove(indicatorDataChangeListener);
    }

    @Override
    public synchronized void addDataChangeListener(ITimedDataChangeListener timedDataChangeListener, int indicatorID) {
        indicatorListeners.computeIfAbsent(indicatorID, id -> new CopyOnWriteArrayList<>()).add(timedDataChangeListener);
    }

    @Override
    public synchronized void removeDataChangeListeners(int indicatorID) {
        indicatorListeners.remove(indicatorID);
    }

    @Override
    public void start() {
        timedDataProvider.addDataChangeListener(this);
        indicatorCalculator.setSuspended(false);
        recAllIndicatorCalculator.setSuspended(false);
    }

    @Override
    public void stop() {
        timedDataProvider.removeDataChangeListener(this);
        indicatorCalculator.setSuspended(true);
        recAllIndicatorCalculator.setSuspended(true);
    }

    @Override
    public void setActive(boolean active) {
        // Only a real change of state starts or stops; calling setActive(true) twice starts once.
        if (this.active.compareAndSet(!active, active)) {
            if (active) {
                start();
            } else {
                stop();
            }
        }
    }

    @Override
    public boolean isActive() {
        return active.get();
    }

    @Override
    public synchronized void reloadDataFrom(long from) {
        // The from time is not used; all outputs are resized and recalculated.
        resetOutputs();
    }

    @Override
    public synchronized void dataDescriptorChanged() {
        resetOutputs();
    }

    /**
     * Callers hold the monitor.
     */
    private void resetOutputs() {
        for (IndicatorData formula : formulas.values()) {
            formula.bufferSizeChanged(getBufferSize());
        }
        outputsStale = true;
    }

    /**
     * The arguments after the time tell where the chart's sequence lies: its time range, the
     * indexes of its first and last bar in the main buffer, its extra bars on each side, whether
     * it holds bars, and its bars.
     */
    @Override
    public IIndicatorDataSequence getDataSequence(int numBefore, int numAfter, long time, long from, long to,
            int dataLocationFromIndex, int dataLocationToIndex, int extraBefore, int extraAfter, boolean hasData,
            ITimedData[] data) {
        Map<Integer, Object[]> outputs = new HashMap<>();
        Map<Integer, IFormulaTimeData> formulasTimeData = new HashMap<>();
        Map<Integer, IndicatorWrapper> wrappers = new HashMap<>();
        // Without data, the sequence carries empty output maps.
        if (hasData && data.length > 0) {
            synchronized (this) {
                S buffer = timedDataProvider.getBufferedDataSequence();
                // A tick chart's buffer holds seconds, which its sequences give as one-second candles.
                ITimedData[] bufferData = buffer instanceof BufferedTicksSequence
                        ? ((BufferedTicksSequence) buffer).getOneSecCandlesAsk() : buffer.getData();
                int fromIndex = dataLocationFromIndex;
                // The buffer may have moved since the chart's sequence was taken from it.
                if (fromIndex < 0 || fromIndex >= bufferData.length || bufferData[fromIndex].getTime() != data[0].getTime()) {
                    // The given index is used only if it points at a bar with the time of the
                    // sequence's first bar. Otherwise it is searched by time, and a negative
                    // result gives no outputs.
                    fromIndex = TimeDataUtils.approximateTimeIndex(bufferData, data[0].getTime());
                }
                if (fromIndex >= 0 && !formulas.isEmpty()) {
                    calculateIfStale(buffer, bufferData);
                    // Clips to the buffer's end. For example, 1000 buffer bars, fromIndex 990 and
                    // 20 sequence bars copy 10 values per output.
                    int length = Math.min(data.length, bufferData.length - fromIndex);
                    for (IndicatorData formula : formulas.values()) {
                        // Disabled indicators get no entry in any of the three maps.
                        if (formula.isDisabledIndicator()) {
                            continue;
                        }
                        Object[] formulaOutputs = new Object[formula.getNumOutputs()];
                        for (int i = 0; i < formulaOutputs.length; i++) {
                            // Each output is copied, so a later recalculation does not change this
                            // sequence.
                            formulaOutputs[i] = copyOutput(formula.getOutputData(i), fromIndex, length);
                        }
                        outputs.put(formula.getId(), formulaOutputs);
                        wrappers.put(formula.getId(), formula.getIndicatorWrapper());
                        if (formula.hasTimeData()) {
                            formulasTimeData.put(formula.getId(), formula.getLastAddedTimeData());
                        }
                    }
                }
            }
        }
        return new IndicatorDataSequence(from, to, data, extraBefore, extraAfter, outputs, formulasTimeData, wrappers);
    }

    private static Object copyOutput(Object output, int from, int length) {
        // The output must be an array; the copy keeps its component type, so a double[] stays a
        // double[].
        Object copy = Array.newInstance(output.getClass().getComponentType(), length);
        System.arraycopy(output, from, copy, 0, length);
        return copy;
    }

    /**
     * Calculates the outputs over the whole buffer when its bars changed since the last time.
     */
    private void calculateIfStale(S buffer, ITimedData[] bufferData) {
        // Only times are compared. Bars whose prices change at the same times count as unchanged
        // here and rely on the flag set by dataChanged.
        long[] bufferTimes = new long[bufferData.length];
        for (int i = 0; i < bufferData.length; i++) {
            bufferTimes[i] = bufferData[i].getTime();
        }
        if (!outputsStale && java.util.Arrays.equals(bufferTimes, calculatedBufferTimes)) {
            return;
        }
        // Cleared before calculating, so a change that arrives during the calculation sets it
        // again and the next call recalculates.
        outputsStale = false;
        calculatedBufferTimes = bufferTimes;
        List<IndicatorData> instrumentSpecificFormulas = new ArrayList<>();
        List<IndicatorData> recAllFormulas = new ArrayList<>();
        for (IndicatorData formula : formulas.values()) {
            // Outputs shorter than the buffer are resized before the calculation.
            if (formula.getOutputSize() < bufferData.length) {
                formula.bufferSizeChanged(getBufferSize());
            }
            // Disabled formulas are not passed to the calculation.
            if (!formula.isDisabledIndicator()) {
                (formula.isRecAllIndicator() ? recAllFormulas : instrumentSpecificFormulas).add(formula);
            }
        }
        for (IIndicatorDataChangeListener listener : listeners) {
            listener.calculationStarted();
        }
        // Each of the two calculators counts the latch down once.
        CountDownLatch doneSignal = new CountDownLatch(2);
        calculate(buffer, timedDataProvider.getDataDescriptor(), instrumentSpecificFormulas, recAllFormulas, doneSignal);
        try {
            doneSignal.await();
        } catch (InterruptedException e) {
            // On interrupt the wait ends early and the flag is restored; the last index and time
            // below are still set.
            Thread.currentThread().interrupt();
        }
        for (IndicatorData formula : formulas.values()) {
            // Set for every formula, disabled ones too; getLatestValue and getLatestDataTime read
            // these values.
            formula.setLastIndex(bufferData.length - 1);
            formula.setLastTime(bufferData[bufferData.length - 1].getTime());
        }
        for (IIndicatorDataChangeListener listener : listeners) {
            listener.calculationFinished();
        }
    }

    @Override
    public synchronized int getFormulaMinShift() {
        // Starts at 0, so the result is never above 0; for example, shifts 2 and 5 give 0.
        int minShift = 0;
        for (IndicatorData formula : formulas.values()) {
            for (int shift : formula.getIndicatorWrapper().getOutputShifts()) {
                minShift = Math.min(minShift, shift);
            }
        }
        return minShift;
    }

    @Override
    public synchronized int getFormulaMaxShift() {
        // Starts at 0, so the result is never below 0.
        int maxShift = 0;
        for (IndicatorData formula : formulas.values()) {
            for (int shift : formula.getIndicatorWrapper().getOutputShifts()) {
                maxShift = Math.max(maxShift, shift);
            }
        }
        return maxShift;
    }

    /**
     * The most chart bars that one bar of an indicator's own longer period spans.
     */
    @Override
    public synchronized int getFormulaMaxStep() {
        Period chartPeriod = timedDataProvider.getDataDescriptor().getPeriod();
        int maxStep = 0;
        for (IndicatorData formula : formulas.values()) {
            Period period = formula.getIndicatorWrapper().getPeriod();
            // Only periods longer than the chart's count, and a zero chart interval is skipped,
            // which avoids division by zero. For example, a one-hour indicator on a one-minute
            // chart gives 60; integer division drops remainders.
            if (period != null && chartPeriod != null && chartPeriod.getInterval() > 0
                    && period.getInterval() > chartPeriod.getInterval()) {
                maxStep = Math.max(maxStep, (int) (period.getInterval() / chartPeriod.getInterval()));
            }
        }
        return maxStep;
    }

    @Override
    public synchronized int getFormulaMaxLookback() {
        int maxLookback = 0;
        for (IndicatorData formula : formulas.values()) {
            maxLookback = Math.max(maxLookback, formula.getLookback());
        }
        return maxLookback;
    }

    @Override
    public synchronized int getFormulaMaxLookforward() {
        int maxLookforward = 0;
        for (IndicatorData formula : formulas.values()) {
            maxLookforward = Math.max(maxLookforward, formula.getLookforward());
        }
        return maxLookforward;
    }

    @Override
    public synchronized boolean isContainsSparseIndicators() {
        for (IndicatorData formula : formulas.values()) {
            if (formula.isSparseIndicator()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The output's value at the last calculated bar.
     */
    @Override
    public synchronized Object getLatestValue(int indicatorID, int outputIndex) throws IllegalArgumentException {
        IndicatorData formula = getFormula(indicatorID);
        int lastIndex = formula.getLastIndex();
        // A negative last index, before any calculation, gives null; Array.get boxes primitive
        // values.
        return lastIndex < 0 ? null : Array.get(formula.getOutputData(outputIndex), lastIndex);
    }

    @Override
    public synchronized Long getLatestDataTime(int indicatorID) throws IllegalArgumentException {
        long lastTime = getFormula(indicatorID).getLastTime();
        // A negative time means not yet calculated and gives null.
        return lastTime < 0 ? null : lastTime;
    }

    @Override
    public synchronized void setTimeZone(JFTimeZone timeZone) {
        this.timeZone = timeZone;
        for (IndicatorData formula : formulas.values()) {
            // Each formula's inputs are rebuilt for the new zone before the outputs are reset.
            formula.initInputData(formula.getIndicatorWrapper(), timeZone);
        }
        resetOutputs();
    }

    @Override
    public JFTimeZone getTimeZone() {
        return timeZone;
    }

    private List<ITimedDataChangeListener> getIndicatorListeners() {
        // Snapshot taken under the monitor, so the listeners are called without it.
        List<ITimedDataChangeListener> result = new ArrayList<>();
        synchronized (this) {
            for (List<ITimedDataChangeListener> list : indicatorListeners.values()) {
                result.addAll(list);
            }
        }
        return result;
    }

    @Override
    public void dataChanged(long start, long end, TimedDataDescriptor dataDescriptor, ITimedData originalData,
            boolean newDataOnRight) {
        // Only marks the outputs stale; recalculation waits for the next getDataSequence.
        outputsStale = true;
        for (ITimedDataChangeListener listener : getIndicatorListeners()) {
            listener.dataChanged(start, end, dataDescriptor, originalData, newDataOnRight);
        }
    }

    @Override
    public void veryFrequentDataChanged(long start, long end, TimedDataDescriptor dataDescriptor,
            ITimedData originalData, boolean newDataOnRight) {
        outputsStale = true;
        for (ITimedDataChangeListener listener : getIndicatorListeners()) {
            listener.veryFrequentDataChanged(start, end, dataDescriptor, originalData, newDataOnRight);
        }
    }

    @Override
    public void loadingStarted(Object source, TimedDataDescriptor timedDataDescriptor) {
    }

    @Override
    public void loadingFinished(Object source, TimedDataDescriptor timedDataDescriptor) {
        // A finished load may have replaced bars, so the outputs are recalculated on the next
        // sequence.
        outputsStale = true;
    }

    @Override
    public void percentUpdated(Object source, BigDecimal percentUpdated, TargetProcessEnum targetProcess) {
    }

    @Override
    public void lastKnownDataChanged(ITimedData lastKnownData, TimedDataDescriptor dataDescriptor, boolean nowReturning) {
    }

    @Override
    public void veryFrequentLastKnownDataChanged(ITimedData lastKnownData, TimedDataDescriptor dataDescriptor,
            boolean nowReturning) {
    }

    @Override
    public synchronized void maxBufferSizeChanged(int count) {
        // Resizes every output to the new buffer size and marks them stale.
        resetOutputs();
    }
}
