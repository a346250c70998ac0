/*
 * Holds everything one chart indicator needs between recalculations. It keeps the indicator
 * wrapper and lazily allocated output arrays sized to the chart buffer. It also holds a bookmark
 * of the last computed index, time and values, per-input offer side, period, instrument and filter
 * settings, and a time-ordered set of formula bars. The constructor resolves input settings
 * through initInputData, which first applies optional parameters and reads lookback. getOutputData
 * creates output arrays on demand, shiftOutput keeps them aligned with the buffer, and resetOutput
 * drops them. addTimeData merges timestamps into the time set, getTimeData returns a possibly
 * thinned slice, and setFormulaValues replaces one bar's values.
 */
package com.dalralix.charts.dataprovider.indicator;

import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.IFormulaTimeData;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorInfo;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.indicators.InputParameterInfo;
import com.dalralix.api.indicators.OutputParameterInfo;
import com.dalralix.charts.dataprovider.timed.IBufferedTimedDataProvider;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance of this class contains everything needed to recalc an indicator.
 *
 */
public final class IndicatorData {

    private static final Logger LOGGER = LoggerFactory.getLogger(IndicatorData.class);

    /**
     * Orders by timestamp alone, so two entries with the same time count as equal in every TreeSet
     * built with it: subSet, floor and headSet can look up by any ITimedData with a matching time,
     * and add ignores a second bar at a time already present.
     */
    private static final Comparator<ITimedData> TIME_COMPARATOR = Comparator.comparingLong(ITimedData::getTime);

    private final IndicatorWrapper indicatorWrapper;
    private final int id;
    private final boolean recAllIndicator;
    private final boolean sparseIndicator;

    private boolean disabledIndicator;

    /**
     * Each of the four output arrays below has one slot per output, but only the slot matching
     * that output's declared type is ever allocated; the others stay null.
     */
    private final int numOutputs;
    private final double[][] outputDataDouble;
    private final int[][] outputDataInt;
    private final Object[][] outputDataObject;
    private final IBar[][] outputDataBar;
    /**
     * Length given to output arrays when getOutputData allocates them; arrays already allocated
     * keep their old length until resetOutput drops them.
     */
    private int outputSize = 0;

    /** Extra time data for formula indicator. */
    private NavigableSet<ITimedData> timeData;
    /**
     * First and last element of the most recent addTimeData batch; getLastAddedTimeData uses them
     * as inclusive bounds, and addTimeData's limit trimming never removes entries between them.
     */
    private ITimedData lastAddedFrom;
    private ITimedData lastAddedTo;

    // following is needed for incremental, incomplete recalc
    private int lastIndex = -1;
    /**
     * A value of -1 here and in lastIndex means nothing has been computed yet; resetOutput
     * restores both. lastIndex is also the last source index shiftOutput copies.
     */
    private long lastTime = -1;
    private Object[] lastValues;

    /**
     * Copied from the indicator by setWhatsOptional; both keep their previous values if reading
     * them throws.
     */
    private int lookback;
    private int lookforward;

    private final int numInputs;
    private OfferSide[] inputOfferSides;
    private Period[] inputPeriods;
    private Instrument[] inputInstruments;
    private Filter[] inputFilters;
    /**
     * True when any input resolved a non-null offer side, period, instrument or filter; the
     * constructor allocates inputDataProviders only in that case.
     */
    private boolean hasComplexInputs;
    private IBufferedTimedDataProvider<?, ?>[] inputDataProviders;

    /**
     * Constructor.
     *
     * @param indicatorWrapper indicator wrapper
     * @param timeZone         time zone
     * @param bufferSize       buffer size
     */
    public IndicatorData(IndicatorWrapper indicatorWrapper, JFTimeZone timeZone, int bufferSize) {
        this.indicatorWrapper = indicatorWrapper;
        this.id = indicatorWrapper.getId();
        IIndicator indicator = indicatorWrapper.getIndicator();
        IndicatorInfo indicatorInfo = indicator.getIndicatorInfo();
        // numInputs must be set before initInputData runs, because its loop and every per-input
        // array it creates are sized by it.
        numInputs = indicatorInfo.getNumberOfInputs();
        numOutputs = indicatorInfo.getNumberOfOutputs();
        // Must run before the check below, which reads the hasComplexInputs flag this call
        // computes.
        initInputData(indicatorWrapper, timeZone);
        if (hasComplexInputs) {
            inputDataProviders = new IBufferedTimedDataProvider[numInputs];
        }
        recAllIndicator = indicatorInfo.isRecalculateAll();
        sparseIndicator = indicatorInfo.isSparseIndicator();
        // Only the outer arrays are created here; getOutputData allocates each inner array at
        // outputSize on first request.
        outputDataDouble = new double[numOutputs][];
        outputDataInt = new int[numOutputs][];
        outputDataObject = new Object[numOutputs][];
        outputDataBar = new IBar[numOutputs][];
        outputSize = bufferSize;
    }

    /**
     * Called when buffer size of related chart is changed. Resets output data arrays of this indicator, sets the new buffer size.
     *
     * @param size a new buffer size
     */
    public synchronized void bufferSizeChanged(int size) {
        // The new size applies to arrays allocated after the reset below, because the existing
        // ones are discarded.
        outputSize = size;
        resetOutput();
    }

    /**
     * Removes generated indicator output values. Forces full recalculation on next data shift or modification.
     */
    public synchronized void resetOutput() {
        // Dropping the arrays makes the next getOutputData allocate fresh ones filled with NaN, 0
        // or null, and clearing the bookmark below makes the next recalculation start from
        // scratch.
        Arrays.fill(outputDataInt, null);
        Arrays.fill(outputDataDouble, null);
        Arrays.fill(outputDataObject, null);
        Arrays.fill(outputDataBar, null);
        lastIndex = -1;
        lastTime = -1;
        lastValues = null;
    }

    /**
     * Makes output data arrays correct after the buffer was shifted by <tt>shift</tt> bars.
     *
     * @param shift shift amount
     */
    public synchronized void shiftOutput(int shift) {
        // Positive shift moves source indexes shift..lastIndex down to 0. For example, shift 3,
        // lastIndex 9 and length 10 copy 3..9 to 0..6 and set 7..9 to NaN. Negative shift moves
        // data right and blanks the head: shift -2 copies 0..7 to 2..9 and sets 0..1 to NaN.
        int srcFromIndex = shift;
        int srcToIndex = lastIndex;
        int destFromIndex = 0;
        if (srcFromIndex < 0) {
            destFromIndex = -srcFromIndex;
            srcFromIndex = 0;
        }
        // Can fall below zero when shift exceeds lastIndex (shift 12, lastIndex 9 gives -3). In
        // that case nothing is copied and the tail fill, clamped to start at 0, blanks the whole
        // array; lastIndex -1 with shift 0 also blanks everything.
        int destToIndex = destFromIndex + srcToIndex - srcFromIndex;
        IIndicator indicator = indicatorWrapper.getIndicator();
        // The array for each output is chosen by its declared type; a continue inside the switch
        // skips outputs never allocated, moving to the next output.
        for (int i = 0; i < numOutputs; i++) {
            OutputParameterInfo outputParameterInfo = indicator.getOutputParameterInfo(i);
            switch (outputParameterInfo.getType()) {
                case DOUBLE:
                    if (outputDataDouble[i] == null) {
                        continue;
                    }
                    // The copy length is clamped to the array end, so a negative shift never
                    // writes past the last slot; the source is the same array, which
                    // System.arraycopy handles as if through a temporary copy.
                    if (srcFromIndex <= srcToIndex && destFromIndex < outputDataDouble[i].length) {
                        System.arraycopy(outputDataDouble[i], srcFromIndex, outputDataDouble[i], destFromIndex,
                                Math.min(destToIndex, outputDataDouble[i].length - 1) - destFromIndex + 1);
                    }
                    if (destFromIndex > 0) {
                        Arrays.fill(outputDataDouble[i], 0, Math.min(destFromIndex, outputDataDouble[i].length), Double.NaN);
                    }
                    if (destToIndex < outputDataDouble[i].length - 1) {
                        Arrays.fill(outputDataDouble[i], Math.max(destToIndex + 1, 0), outputDataDouble[i].length, Double.NaN);
                    }
                    break;
                // Same copy and blank steps as for DOUBLE, but vacated int slots are set to 0.
                case INT:
                    if (outputDataInt[i] == null) {
                        continue;
                    }
                    if (srcFromIndex <= srcToIndex && destFromIndex < outputDataInt[i].length) {
                        System.arraycopy(outputDataInt[i], srcFromIndex, outputDataInt[i], destFromIndex,
                                Math.min(destToIndex, outputDataInt[i].length - 1) - destFromIndex + 1);
                    }
                    if (destFromIndex > 0) {
                        Arrays.fill(outputDataInt[i], 0, Math.min(destFromIndex, outputDataInt[i].length), 0);
                    }
                    if (destToIndex < outputDataInt[i].length - 1) {
                        Arrays.fill(outputDataInt[i], Math.max(destToIndex + 1, 0), outputDataInt[i].length, 0);
                    }
                    break;
                // Same steps for object outputs, with vacated slots set to null.
                case OBJECT:
                    if (outputDataObject[i] == null) {
                        continue;
                    }
                    if (srcFromIndex <= srcToIndex && destFromIndex < outputDataObject[i].length) {
                        System.arraycopy(outputDataObject[i], srcFromIndex, outputDataObject[i], destFromIndex,
                                Math.min(destToIndex, outputDataObject[i].length - 1) - destFromIndex + 1);
                    }
                    if (destFromIndex > 0) {
                        Arrays.fill(outputDataObject[i], 0, Math.min(destFromIndex, outputDataObject[i].length), null);
                    }
                    if (destToIndex < outputDataObject[i].length - 1) {
                        Arrays.fill(outputDataObject[i], Math.max(destToIndex + 1, 0), outputDataObject[i].length, null);
                    }
                    break;
                // Same steps for candle outputs, with vacated slots set to null.
                case CANDLE:
                    if (outputDataBar[i] == null) {
                        continue;
                    }
                    if (srcFromIndex <= srcToIndex && destFromIndex < outputDataBar[i].length) {
                        System.arraycopy(outputDataBar[i], srcFromIndex, outputDataBar[i], destFromIndex,
                                Math.min(destToIndex, outputDataBar[i].length - 1) - destFromIndex + 1);
                    }
                    if (destFromIndex > 0) {
                        Arrays.fill(outputDataBar[i], 0, Math.min(destFromIndex, outputDataBar[i].length), null);
                    }
                    if (destToIndex < outputDataBar[i].length - 1) {
                        Arrays.fill(outputDataBar[i], Math.max(destToIndex + 1, 0), outputDataBar[i].length, null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Disposes of specific input data provider
     *
     * @param index number of input data provider
     */
    public void disposeOfInputProvider(int index) {
        // Does nothing when providers were never allocated or the slot is already empty, so
        // repeated calls are harmless; a non-null array still needs an index within its bounds.
        if (inputDataProviders == null || inputDataProviders[index] == null) {
            return;
        }
        // The provider is stopped before its slot is cleared, so it is no longer reachable from
        // here once it has been shut down.
        inputDataProviders[index].stop();
        inputDataProviders[index] = null;
    }

    /**
     * Disposes of all input data providers
     */
    public void disposeOfInputProviders() {
        if (inputDataProviders != null) {
            for (int i = 0; i < inputDataProviders.length; i++) {
                disposeOfInputProvider(i);
            }
            // After this, every disposeOfInputProvider call returns at once, and nothing in this
            // class allocates the array again.
            inputDataProviders = null;
        }
    }

    /**
     * Sets in indicator - optional input parameters - from wrapper settings.
     * Stores lookback and lookforward taken from the indicator.
     *
     * @param indicatorWrapper
     */
    public void setWhatsOptional(IndicatorWrapper indicatorWrapper) {
        try {
            IIndicator indicator = indicatorWrapper.getIndicator();
            Object[] optParams = indicatorWrapper.getOptParams();
            // optParams must hold at least this many entries. Otherwise the resulting exception is
            // caught and logged below, and lookback and lookforward keep their old values.
            int j = indicator.getIndicatorInfo().getNumberOfOptionalInputs();
            for (int i = 0; i < j; i++) {
                indicator.setOptInputParameter(i, optParams[i]);
            }
            // Read only after every optional input has been applied, so the values reflect the
            // settings just passed to the indicator.
            setLookback(indicator.getLookback());
            try {
                setLookforward(indicator.getLookforward());
            } catch (AbstractMethodError e) {
                setLookforward(0);
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * Sets indicator's input parameters.
     *
     * @param indicatorWrapper
     * @param timeZone         timezone used by this instance
     */
    public void initInputData(IndicatorWrapper indicatorWrapper, JFTimeZone timeZone) {
        IIndicator indicator = indicatorWrapper.getIndicator();
        // Optional parameters and lookback are applied before the inputs are examined.
        setWhatsOptional(indicatorWrapper);
        boolean hasComplexInputs = false;
        for (int i = 0; i < numInputs; i++) {
            InputParameterInfo inputParameterInfo = indicator.getInputParameterInfo(i);
            // For offer side, period and instrument, the input's own setting wins and the
            // wrapper's value is the fallback; filters below have no fallback.
            OfferSide inputOfferSide = inputParameterInfo.getOfferSide() != null ? inputParameterInfo.getOfferSide() : indicatorWrapper.getOfferSide();
            Period inputPeriod = inputParameterInfo.getPeriod() != null
                                 ? inputParameterInfo.getPeriod(timeZone) : indicatorWrapper.getPeriod(timeZone);
            Instrument inputInstrument = inputParameterInfo.getInstrument() != null
                                         ? inputParameterInfo.getInstrument() : indicatorWrapper.getInstrument();

            // Each per-input array is created at numInputs on the first non-null value. Inputs
            // without a value are set back to null, so calling this again overwrites stale
            // settings.
            if (inputOfferSide != null) {
                hasComplexInputs = true;
                if (getInputOfferSides() == null) {
                    setInputOfferSides(new OfferSide[numInputs]);
                }
                getInputOfferSides()[i] = inputOfferSide;
            } else {
                if (getInputOfferSides() != null) {
                    getInputOfferSides()[i] = null;
                }
            }

            if (inputPeriod != null) {
                hasComplexInputs = true;
                if (getInputPeriods() == null) {
                    setInputPeriods(new Period[numInputs]);
                }
                // Formula time data is discarded only when an input period actually changes or an
                // existing period entry is cleared; later addTimeData calls then start a new set.
                if (!Objects.equals(getInputPeriods()[i], inputPeriod)) {
                    getInputPeriods()[i] = inputPeriod;
                    timeData = null;
                }
            } else {
                if (getInputPeriods() != null) {
                    getInputPeriods()[i] = null;
                    timeData = null;
                }
            }

            if (inputInstrument != null) {
                hasComplexInputs = true;
                if (getInputInstruments() == null) {
                    setInputInstruments(new Instrument[numInputs]);
                }
                getInputInstruments()[i] = inputInstrument;
            } else {
                if (getInputInstruments() != null) {
                    getInputInstruments()[i] = null;
                }
            }

            if (inputParameterInfo.getFilter() != null) {
                hasComplexInputs = true;
                if (getInputFilters() == null) {
                    setInputFilters(new Filter[numInputs]);
                }
                getInputFilters()[i] = inputParameterInfo.getFilter();
            } else {
                if (getInputFilters() != null) {
                    getInputFilters()[i] = null;
                }
            }
        }
        // The field is assigned once all inputs have been examined; the local variable of the same
        // name shadows it inside the loop.
        this.hasComplexInputs = hasComplexInputs;
    }

    /********************************************************************************************************************************
     * Getters and setters
     *******************************************************************************************************************************/

    public int getId() {
        return id;
    }

    public boolean isSparseIndicator() {
        return sparseIndicator;
    }

    public boolean isRecAllIndicator() {
        return recAllIndicator;
    }

    public boolean isHasComplexInputs() {
        return hasComplexInputs;
    }

    public IndicatorWrapper getIndicatorWrapper() {
        return indicatorWrapper;
    }

    public synchronized int getOutputSize() {
        return outputSize;
    }

    /**
     * Returns the same array on every call until a reset, so callers write results into it
     * directly; the Object result must be cast by the caller according to the output type.
     */
    public synchronized Object getOutputData(int index) {
        OutputParameterInfo outputParameterInfo = indicatorWrapper.getIndicator().getOutputParameterInfo(index);
        switch (outputParameterInfo.getType()) {
            case DOUBLE:
                if (outputDataDouble[index] == null) {
                    // A new double array starts as all NaN, so slots not yet computed are
                    // distinguishable from computed values.
                    outputDataDouble[index] = new double[outputSize];
                    Arrays.fill(outputDataDouble[index], Double.NaN);
                }
                return outputDataDouble[index];
            case INT:
                if (outputDataInt[index] == null) {
                    outputDataInt[index] = new int[outputSize];
                    Arrays.fill(outputDataInt[index], 0);
                }
                return outputDataInt[index];
            case OBJECT:
                if (outputDataObject[index] == null) {
                    outputDataObject[index] = new Object[outputSize];
                    Arrays.fill(outputDataObject[index], null);
                }
                return outputDataObject[index];
            case CANDLE:
                if (outputDataBar[index] == null) {
                    outputDataBar[index] = new IBar[outputSize];
                    Arrays.fill(outputDataBar[index], null);
                }
                return outputDataBar[index];
            default:
                // Output types not listed above get no storage.
                return null;
        }
    }

    /**
     * data must be non-empty and in ascending time order, because its first and last elements
     * become inclusive subSet bounds, which reject a reversed range.
     */
    public synchronized void addTimeData(ITimedData[] data, long bufferFrom, long bufferTo, int limit) {
        if (timeData == null) {
            timeData = new TreeSet<>(TIME_COMPARATOR);
        }
        lastAddedFrom = data[0];
        lastAddedTo = data[data.length - 1];
        // The kept window spans both the chart buffer and the new batch; the two loops below drop
        // entries outside it from each end and stop at the first entry inside, since the set is
        // sorted.
        long timeFrom = Math.min(bufferFrom, lastAddedFrom.getTime());
        long timeTo = Math.max(bufferTo, lastAddedTo.getTime());

        // Remove excess data
        Iterator<ITimedData> iterator = timeData.iterator();
        while (iterator.hasNext() && iterator.next().getTime() < timeFrom) {
            iterator.remove();
        }
        iterator = timeData.descendingIterator();
        while (iterator.hasNext() && iterator.next().getTime() > timeTo) {
            iterator.remove();
        }

        // A live view, so removals through its iterators also remove from timeData.
        NavigableSet<ITimedData> existing = timeData.subSet(lastAddedFrom, true, lastAddedTo, true);
        int indexFrom = 0;
        int indexTo = data.length - 1;
        iterator = existing.iterator();
        // Forward pass over existing entries inside the batch range. Matching times are kept and
        // advance indexFrom, and earlier unmatched times are removed. For example, existing
        // 10,20,25,30 with data 10,20,30 keeps 10 and 20, removes 25, keeps 30 and ends with
        // indexFrom 3, so nothing is added.
        while (iterator.hasNext() && indexFrom < data.length) {
            ITimedData bar = iterator.next();
            if (bar.getTime() == data[indexFrom].getTime()) {
                indexFrom++;
            } else if (bar.getTime() < data[indexFrom].getTime()) {
                // Clear previous data
                iterator.remove();
            } else {
                break;
            }
        }
        // Backward pass from the batch end. Matching times lower indexTo, and later unmatched
        // times or those between data[indexFrom] and data[indexTo] are removed. For existing
        // 10,15,40 with data 10,20,30,40, 15 was removed above, 40 lowers indexTo to 2, 10 stops
        // the pass, and 20 and 30 are added.
        if (indexFrom < data.length - 1) {
            iterator = existing.descendingIterator();
            while (iterator.hasNext() && indexTo > indexFrom) {
                ITimedData bar = iterator.next();
                if (bar.getTime() == data[indexTo].getTime()) {
                    indexTo--;
                } else if (bar.getTime() > data[indexTo].getTime()) {
                    // Clear previous data
                    iterator.remove();
                } else if (bar.getTime() <= data[indexFrom].getTime()) {
                    // Stop if met the element with timestamp which is equal or less then first element of data to add
                    break;
                } else {
                    iterator.remove();
                }
            }
        }
        // Only times not already present are added; existing bars at matching times keep their
        // stored formula values.
        for (int i = indexFrom; i <= indexTo; i++) {
            timeData.add(new FormulaBar(data[i].getTime()));
        }

        // When over the limit, entries older than the batch are removed first, then entries newer
        // than it. Entries inside the batch range are never removed, so the size can stay above
        // limit.
        if (timeData.size() > limit) {
            int rest = timeData.size() - limit;
            iterator = timeData.iterator();
            while (rest > 0 && iterator.hasNext() && iterator.next().getTime() < lastAddedFrom.getTime()) {
                iterator.remove();
                rest--;
            }
            if (rest > 0) {
                iterator = timeData.descendingIterator();
                while (rest > 0 && iterator.hasNext() && iterator.next().getTime() > lastAddedTo.getTime()) {
                    iterator.remove();
                    rest--;
                }
            }
        }
    }

    public synchronized IFormulaTimeData getTimeData(ITimedData fromBar, ITimedData toBar) {
        return getTimeData(fromBar, toBar, 0, 0, 0, 0);
    }

    /**
     * Returns null when no time data exists, and an empty result when fromBar is after toBar.
     * before and after add up to that many neighbouring entries outside the inclusive range.
     */
    public synchronized IFormulaTimeData getTimeData(ITimedData fromBar, ITimedData toBar, int before, int after, int limit, long interval) {
        if (timeData == null) {
            return null;
        }
        NavigableSet<ITimedData> data = null;
        if (fromBar.getTime() <= toBar.getTime()) {
            NavigableSet<ITimedData> subData = timeData.subSet(fromBar, true, toBar, true);
            int step = 1;
            // Thinning only applies with a positive limit and interval and when the range holds
            // more entries than limit. step starts at ceil(size / limit), and barsCount is the
            // number of interval-wide buckets from fromBar to toBar.
            if (limit > 0 && limit < subData.size() && interval > 0) {
                step = (int) Math.ceil((double) subData.size() / limit);
                int barsCount = (int) ((toBar.getTime() - fromBar.getTime()) / interval) + 1;
                int timesInBar = (int) Math.ceil((double) subData.size() / barsCount);
                // Raises step while the per-bucket count kept, ceil(timesInBar / step), times
                // barsCount still exceeds limit. For size 1000, limit 100 and ten buckets of 1000
                // ms, step is 10, timesInBar is 100, 10 kept times 10 buckets equals 100, and the
                // loop stops.
                while (timesInBar > step) {
                    int newBarsCount = ((timesInBar - 1) / step) + 1;
                    if (newBarsCount * barsCount > limit) {
                        step++;
                    } else {
                        break;
                    }
                }
                // One-element arrays hold mutable state for the lambda. The filter depends on the
                // sequential, time-ordered stream of the TreeSet view, moving the bucket boundary
                // and resetting the counter whenever an entry reaches it.
                int[] index = {0};
                long[] time = {fromBar.getTime() + interval};
                int s = step;
                data = subData.stream()
                    .filter(t -> {
                        while (t.getTime() >= time[0]) {
                            time[0] += interval;
                            index[0] = 0;
                        }
                        int i = (index[0]++);
                        // Keeps the first entry of each bucket and then every s-th one after it.
                        return i % s == 0;
                    })
                    .collect(Collectors.toCollection(() -> new TreeSet<>(TIME_COMPARATOR)));
            } else {
                // The copy keeps TIME_COMPARATOR because TreeSet's SortedSet constructor takes the
                // source's ordering.
                data = new TreeSet<>(subData);
            }
            if (before > 0) {
                // Walks backwards from fromBar. When thinned, an entry is kept only when the
                // remaining count is divisible by step; with before 5 and step 2, the 2nd and 4th
                // nearest entries are added.
                Iterator<ITimedData> iterator = timeData.headSet(fromBar, false).descendingIterator();
                int rest = before;
                while (iterator.hasNext() && rest > 0) {
                    ITimedData t = iterator.next();
                    if (step == 1 || rest % step == 0) {
                        data.add(t);
                    }
                    rest--;
                }
            }
            if (after > 0) {
                // Mirrors the before loop, walking forward from toBar with the same divisibility
                // rule.
                Iterator<ITimedData> iterator = timeData.tailSet(toBar, false).iterator();
                int rest = after;
                while (iterator.hasNext() && rest > 0) {
                    ITimedData t = iterator.next();
                    if (step == 1 || rest % step == 0) {
                        data.add(t);
                    }
                    rest--;
                }
            }
        }
        if (data == null) {
            data = new TreeSet<>(TIME_COMPARATOR);
        }
        // The set passed here is newly built by this method and separate from timeData, though its
        // elements are shared.
        return new FormulaTimeData(data);
    }

    public synchronized IFormulaTimeData getLastAddedTimeData() {
        // Null while no time data exists; whenever timeData is non-null, addTimeData has run and
        // set both bounds.
        return getTimeData(lastAddedFrom, lastAddedTo);
    }

    public synchronized void resetTimeData() {
        timeData = null;
    }

    public synchronized boolean hasTimeData() {
        return timeData != null;
    }

    public synchronized void setFormulaValues(ITimedData formulaBar, Object[] values) {
        if (timeData == null) {
            return;
        }
        // floor finds the entry with the greatest time not after formulaBar's time; only an exact
        // time match is updated, and other times are ignored. The cast holds because this class
        // inserts only FormulaBar instances.
        FormulaBar existingBar = (FormulaBar) timeData.floor(formulaBar);
        if (existingBar != null && existingBar.getTime() == formulaBar.getTime()) {
            // Remove comes before add because the comparator treats equal times as equal, so
            // adding while the old bar is present would be ignored.
            timeData.remove(existingBar);
            timeData.add(new FormulaBar(existingBar.getTime(), values));
        }
    }

    public int getLookback() {
        return lookback;
    }

    public void setLookback(int lookback) {
        this.lookback = lookback;
    }

    public int getLookforward() {
        return lookforward;
    }

    public void setLookforward(int lookforward) {
        this.lookforward = lookforward;
    }

    public boolean isDisabledIndicator() {
        return disabledIndicator;
    }

    public void setDisabledIndicator(boolean disabledIndicator) {
        this.disabledIndicator = disabledIndicator;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    /**
     * shiftOutput uses this value as the last source index to copy, so it should be the last index
     * holding computed output.
     */
    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public Object[] getLastValues() {
        return lastValues;
    }

    public void setLastValues(Object[] lastValues) {
        this.lastValues = lastValues;
    }

    public OfferSide[] getInputOfferSides() {
        return inputOfferSides;
    }

    public void setInputOfferSides(OfferSide[] inputSides) {
        this.inputOfferSides = inputSides;
    }

    public Period[] getInputPeriods() {
        return inputPeriods;
    }

    public void setInputPeriods(Period[] inputPeriods) {
        this.inputPeriods = inputPeriods;
    }

    public Instrument[] getInputInstruments() {
        return inputInstruments;
    }

    public void setInputInstruments(Instrument[] inputInstruments) {
        this.inputInstruments = inputInstruments;
    }

    public Filter[] getInputFilters() {
        return inputFilters;
    }

    public void setInputFilters(Filter[] inputFilters) {
        this.inputFilters = inputFilters;
    }

    public IBufferedTimedDataProvider<?, ?>[] getInputDataProviders() {
        return inputDataProviders;
    }

    public void setInputDataProviders(IBufferedTimedDataProvider<?, ?>[] inputDataProviders) {
        this.inputDataProviders = inputDataProviders;
    }

    public int getNumInputs() {
        return numInputs;
    }

    public int getNumOutputs() {
        return numOutputs;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName())
        .append("[")
        .append("id: ").append(id)
        .append(", ");

        if (indicatorWrapper != null) {
            builder.append("indicator name: ").append(indicatorWrapper.getName());
        }

        builder.append("]");
        return builder.toString();
    }

    /********************************************************************************************************************************
     * End of getters and setters
     *******************************************************************************************************************************/

}
