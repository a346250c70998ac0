/*
 * Computes indicator values for a window of candles around a reference time: numberOfCandlesBefore
 * candles ending at the candle containing that time, plus numberOfCandlesAfter candles after it.
 * validateParameters checks the request. setupInputData then fetches price data through
 * getInputData and getInputBars. getInputBars widens the window by lookback and lookforward,
 * refuses windows past the last formed candle and pads flat candles when asked. setupResult keeps
 * only the trailing before+after outputs, and calculateSAR widens its lookback until the SAR
 * changes sign. The shared timeData list is filled once from the first bars fetched, and
 * cacheResult is cleared whenever a window reaches the last candle or is padded.
 */
package com.dalralix.api.indicators;

import com.dalralix.charts.dataprovider.indicator.calculator.AbstractIndicatorCalculator;
import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.IIndicators;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.impl.History;
import com.dalralix.api.impl.TaLibException;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;

import java.util.Arrays;
import java.util.List;

/**
 *  Indicator calculation for a number of candles before and after a given time
 */
class IndicatorCalcBeforeAfter extends IndicatorCalc {
    
    private int numberOfCandlesBefore;
    /**
     * Reference moment; getInputBars aligns it to the start of its candle before use.
     */
    private long time;
    private int numberOfCandlesAfter;

    /**
     * Leaves the window fields at zero and the filter unset, so the window must be supplied some
     * other way before these values mean anything.
     */
    IndicatorCalcBeforeAfter(History history, IndicatorCache indicatorCache, Indicators indicators) {
        super(history, indicatorCache, indicators);
    }
    
    IndicatorCalcBeforeAfter(
        History history,
        IndicatorCache indicatorCache,
        Indicators indicators,
        String indicatorName, 
        Instrument instrument, Period period, OfferSide[] offerSides, Period basePeriod, 
        IIndicators.AppliedPrice[] appliedPrices, Object[] optParams,
        int numberOfCandlesBefore, long time, int numberOfCandlesAfter, Filter filter
    ) {
        super(history, indicatorCache, indicators, indicatorName, instrument, period, offerSides, basePeriod, appliedPrices, optParams);
        this.numberOfCandlesBefore = numberOfCandlesBefore;
        this.time = time;
        this.numberOfCandlesAfter = numberOfCandlesAfter;
        this.filter = filter;
    }
    
    /**
     * Checks run in this order and stop at the first failure: tick periods, offer sides,
     * base-period aggregation, window size, then optional parameters.
     */
    void validateParameters() throws JFException {
        checkNotTick(period);
        checkSide(period, offerSides);
        checkBasePeriod(DataType.TIME_PERIOD_AGGREGATION, period, basePeriod);
        checkIntervalValid(numberOfCandlesBefore, numberOfCandlesAfter);
        checkOptionalParameters(optParams);
    }

    /**
     * Rejects the window only when both counts are non-positive, so before=0, after=3 passes. The
     * failure is an IllegalArgumentException, not the declared JFException.
     */
    private void checkIntervalValid(int before, int after) throws JFException {
        if (before <= 0 && after <= 0) {
            throw new IllegalArgumentException("Negative or zero number of candles requested");
        }
    }

    /**
     * Aligns time to its candle start on the main period and steps back numberOfCandlesBefore
     * candles from there to find where the requested data begins.
     */
    long getRequestedTimeFrom() throws JFException {
        long currentBarStartTime = DataCacheUtils.getCandleStartFast(period, time);
        long requestedBarStartTime = 
            DataCacheUtils.getTimeForNCandlesBackFast(period, currentBarStartTime, numberOfCandlesBefore);
        return requestedBarStartTime;
    }

    /**
     * Fetches the main instrument's bars on the BID side as whole bars, with no applied price and
     * no flat padding.
     */
    Object setupInputData(int lookback, int lookforward) throws JFException, DataCacheException {
        Object inputData = getInputData(
            instrument, period, OfferSide.BID, InputParameterInfo.Type.BAR, null, filter, 
            numberOfCandlesBefore, time, numberOfCandlesAfter, 
            lookback, lookforward, 
            0);
        return inputData;
    }

    /**
     * Chooses among three paths: same instrument and period fetches directly; a different period
     * takes its range from the main period's bars; a different instrument on the same period
     * reuses the main window but clips it at that instrument's current bar.
     */
    @SuppressWarnings("unchecked")
    Object setupInputData(
        Instrument inputInstrument, Period inputPeriod, OfferSide inputOfferSide, 
        IIndicators.AppliedPrice appliedPrice, InputParameterInfo.Type inputType, 
        Filter inputFilter, 
        int lookback, int lookforward
    ) throws JFException, DataCacheException {
        Object inputData;
        List<IBar> sourceBars;
        if (inputInstrument == instrument && inputPeriod == period) {
            sourceBars = getInputBars(
                instrument, period, inputOfferSide, inputType, appliedPrice, inputFilter,
                numberOfCandlesBefore, time, numberOfCandlesAfter, 
                lookback, 
                lookforward, 
                0);
            inputData = barsToReal(sourceBars, inputType, appliedPrice);
        } else {
            checkPeriodCompatibility(inputPeriod);
            if (inputPeriod != period) {
                // main period bars define the time range for the input period
                IBar[] bars = (IBar[]) getInputData(
                    instrument, period, inputOfferSide, InputParameterInfo.Type.BAR, null, filter,
                    numberOfCandlesBefore, time, numberOfCandlesAfter, 
                    0, 
                    0,
                    0);
                if (bars != null && bars.length > 0) {
                    // The first and last main bars are mapped onto input-period candle starts, and
                    // the count between them becomes the number of input candles to fetch before
                    // currentTo.
                    long currentFrom = DataCacheUtils.getCandleStartFast(inputPeriod, bars[0].getTime());
                    long currentTo = DataCacheUtils.getCandleStartFast(inputPeriod, bars[bars.length - 1].getTime());
                    int before = DataCacheUtils.getCandlesCountBetweenFast(inputPeriod, currentFrom, currentTo);
                    long currentBarTime = history.getStartTimeOfCurrentBar(inputInstrument, inputPeriod);
                    int flats = 0;
                    // If the range runs past the input instrument's current bar, it is clipped
                    // there. The missing candles become flats appended at the end, and the
                    // lookback shrinks by the same count but never below zero. For example,
                    // lookback 10 with 3 flats fetches 7 extra candles.
                    if (currentTo > currentBarTime) {
                        flats = DataCacheUtils.getCandlesCountBetweenFast(inputPeriod, currentBarTime, currentTo) - 1;
                        currentTo = currentBarTime;
                    }
                    sourceBars = getInputBars(
                        inputInstrument, inputPeriod, inputOfferSide, inputType, appliedPrice, inputFilter,
                        before, currentTo, 0,
                        (lookback - flats < 0 ? 0 : lookback - flats),
                        lookforward,
                        flats);
                    inputData = barsToReal(sourceBars, inputType, appliedPrice);
                } else {
                    // An empty main bar result is passed through unchanged as the input data.
                    inputData = bars;
                    sourceBars = Arrays.asList(bars);
                }
            } else {
                long currentBarTime = history.getStartTimeOfCurrentBar(inputInstrument, period);
                int flats = 0;
                // The window ends at the reference time itself, clipped to the input instrument's
                // current bar as above.
                long currentTo = time;
                if (currentTo > currentBarTime) {
                    flats = DataCacheUtils.getCandlesCountBetweenFast(inputPeriod, currentBarTime, currentTo) - 1;
                    currentTo = currentBarTime;
                }
                sourceBars = getInputBars(
                    inputInstrument, inputPeriod, inputOfferSide, inputType, appliedPrice, inputFilter,
                    numberOfCandlesBefore, currentTo, numberOfCandlesAfter,
                    (lookback - flats < 0 ? 0 : lookback - flats),
                    (flats > 0 ? 0 : lookforward),
                    flats);
                inputData = barsToReal(sourceBars, inputType, appliedPrice);
            }
        }
        // Only the first series fetched defines the timestamps, so later inputs do not overwrite
        // the times of the first one.
        if (timeData.isEmpty()) {
            timeData.addAll(sourceBars);
        }
        return inputData;
    }
    
    /**
     * Fetches bars for the given window, records their times if none are stored yet, and converts
     * them to the array form required by inputType and appliedPrice.
     */
    @SuppressWarnings("unchecked")
    Object getInputData(Instrument instrument, Period period, OfferSide side, 
        InputParameterInfo.Type inputType, IIndicators.AppliedPrice appliedPrice,
        Filter filter,
        int before, long time, int after, int lookback, int lookforward, int addFlatsAtTheEnd) throws JFException, DataCacheException {
        List<IBar> bars = getInputBars(
            instrument, period, side, inputType, appliedPrice, filter,
            before, time, after, 
            lookback,
            lookforward,
            addFlatsAtTheEnd);
        if (timeData.isEmpty()) {
            timeData.addAll(bars);
        }
        return barsToReal(bars, inputType, appliedPrice);
    }
    
    private List<IBar> getInputBars(Instrument instrument, Period period, OfferSide side, 
        InputParameterInfo.Type inputType, IIndicators.AppliedPrice appliedPrice,
        Filter filter,
        int before, long time, int after, int lookback,
        int lookforward, int addFlatsAtTheEnd) throws JFException, DataCacheException {
        // The reassigned time is the candle start on the requested period, so every later
        // comparison is between candle boundaries.
        time = DataCacheUtils.getCandleStartFast(period, time);
        // A window with no candles before but some after is shifted so the central candle counts
        // as the first "before" one. For example, before 0 and after 5 becomes before 1 and after
        // 4.
        if (before == 0 && after > 0) {
            before = 1;
            after--;
        }
        // Lookback extends the window backwards and lookforward extends it forwards, on top of the
        // requested counts.
        before += lookback;
        after += lookforward;
        if (!history.isInstrumentSubscribed(instrument)) {
            throw new JFException("Instrument [" + instrument + "] is not subscribed");
        }
        // When the current time is Long.MIN_VALUE, all checks against the last candle are skipped
        // and the bars are requested as they are.
        long timeOfLastCandle = history.getCurrentTime(instrument);
        if (timeOfLastCandle != Long.MIN_VALUE) {
            timeOfLastCandle = DataCacheUtils.getCandleStartFast(period, timeOfLastCandle);
            if (time > timeOfLastCandle) {
                throw new JFException("Requested time is after last bar time. " +
                    "Requested time [" + DateUtils.format(time) + "/" + time + "], " +
                    "last bar time [" + lookforward + "] is [" + DateUtils.format(timeOfLastCandle) + "/" + timeOfLastCandle + "], ");
            }
            // A window starting exactly at the last candle is still computed, but its result is
            // not cached.
            if (time == timeOfLastCandle) {
                cacheResult = false;
            }
            // The end of the window is found by stepping forward from time by the count history
            // derives from before and after. A window ending past the last candle fails, and one
            // ending exactly on it is not cached.
            long to = DataCacheUtils.getTimeForNCandlesForwardFast(period, time, history.getNumOfCandlesForwardForTimeCalculations(before, after));
            if (to > timeOfLastCandle) {
                throw new JFException("There is not enough bars after the central bar to calculate the indicator. " +
                    "Requested time [" + DateUtils.format(time) + "/" + time + "], " +
                    "requested bar time shifted by lookforward [" + lookforward + "] is [" + DateUtils.format(to) + "/" + to + "], " +
                    "last formed bar time [" + DateUtils.format(timeOfLastCandle) + "/" + timeOfLastCandle + "], ");
            }
            if (to == timeOfLastCandle) {
                cacheResult = false;
            }
        }
        List<IBar> bars = history.getBars(instrument, period, side, filter,
            before, time, after);
        // Each padding candle repeats the last close as open, high, low and close with zero
        // volume, on successive candle starts. Padded results are never cached.
        if (addFlatsAtTheEnd > 0 && !bars.isEmpty()) {
            IBar lastCandle = bars.get(bars.size() - 1);
            double price = lastCandle.getClose();
            int i = 0;
            long lastTime = DataCacheUtils.getNextCandleStartFast(period, lastCandle.getTime());
            while (i < addFlatsAtTheEnd) {
                bars.add(new CandleData(lastTime, price, price, price, price, 0));
                i++;
                lastTime = DataCacheUtils.getNextCandleStartFast(period, lastTime);
            }
            cacheResult = false;
        }
        return bars;
    }
    
    /**
     * Returns an error message, or null when the input is long enough. For example, before 10,
     * after 5, lookback 14 and lookforward 0 require at least 29 values.
     */
    String validateInputLength(int inputLength, int indicatorLookback, int lookforward) {
        if (inputLength < numberOfCandlesBefore + numberOfCandlesAfter + indicatorLookback + lookforward) {
            return String.format(
                "Input length [%d] < Candles before [%d] + Candles after [%d] + Lookback [%d] + Lookforward [%d]",
                inputLength, numberOfCandlesBefore, numberOfCandlesAfter, indicatorLookback, lookforward
            );
        }
        return null;
    }

    Object[] setupResult(IndicatorResult result, Object[] outputs, int inputLength, int actualLookback, int lookforward) throws JFException {
        // outCount is the smaller of before+after and the number of computed elements.
        int outCount = (numberOfCandlesBefore + numberOfCandlesAfter > result.getNumberOfElements() ? result.getNumberOfElements() : numberOfCandlesBefore + numberOfCandlesAfter);
        Object[] ret = new Object[indicator.getIndicatorInfo().getNumberOfOutputs()];
        for (int i = 0, j = indicator.getIndicatorInfo().getNumberOfOutputs(); i < j; i++) {
            OutputParameterInfo info = indicator.getOutputParameterInfo(i);
            switch(info.getType()) {
                case DOUBLE:
                    double[] doubles = (double[]) outputs[i];
                    double[] retDoubles = new double[outCount];
                    // The tail of each output is copied, so with 20 elements and a window of 15,
                    // elements 5 through 19 are returned. Outputs of any other type stay null in
                    // ret.
                    System.arraycopy(
                        doubles, 
                        result.getNumberOfElements() - outCount, 
                        retDoubles, 
                        0, 
                        outCount
                    );
                    ret[i] = retDoubles;
                    break;
                case INT:
                    int[] ints = (int[]) outputs[i];
                    int[] retInts = new int[outCount];
                    System.arraycopy(
                        ints, 
                        result.getNumberOfElements() - outCount, 
                        retInts, 
                        0, 
                        outCount
                    );
                    ret[i] = retInts;
                    break;
                case OBJECT:
                    Object[] objects = (Object[]) outputs[i];
                    Object[] retObjs = new Object[outCount];
                    System.arraycopy(
                        objects, 
                        result.getNumberOfElements() - outCount, 
                        retObjs, 
                        0, 
                        outCount
                    );
                    ret[i] = retObjs;
                    break;
                case CANDLE:
                    IBar[] candles = (IBar[]) outputs[i];
                    IBar[] retCandles = new IBar[outCount];
                    System.arraycopy(
                        candles, 
                        result.getNumberOfElements() - outCount, 
                        retCandles, 
                        0, 
                        outCount
                    );
                    ret[i] = retCandles;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }
    
    Object[] createEmptyResult() {
        return getEmptyIndicatorCalcResultArray();
    }

    /**
     * Runs every SAR variant through the cached SAREXT indicator. Lookback keeps growing until the
     * output changes sign at least once, because the sign of each value marks the SAR side.
     */
    @Override
    Object[] calculateSAR() throws JFException {
        try {
            checkNotTick(period);
            checkSide(period, offerSides);
            checkIntervalValid(numberOfCandlesBefore, numberOfCandlesAfter);
            
            IndicatorHolder indicatorHolder = indicatorCache.getCachedIndicator("SAREXT");
            try {
                indicator = indicatorHolder.getIndicator();
                if (indicatorName.equalsIgnoreCase("SAREXT")) {
                    setOptParams(optParams);
                } else {
                    // SAR's two parameters are spread over SAREXT's eight slots, with the first
                    // two slots set to zero.
                    setOptParams(new Object[] {0d, 0d, optParams[0], optParams[0], optParams[1], optParams[0], optParams[0], optParams[1]});
                }
                
                int indicatorLookback, lookback = indicatorLookback = indicator.getLookback();
                boolean hasPeriodChange = false;
                int previousLength = 0;
                double[] doubles = new double[0];
                IndicatorResult result = null;
                // extend lookback until the SAR direction changes at least once
                do {
                    // Each pass adds the unstable-period lookback again and fetches price input
                    // for the wider window.
                    lookback += AbstractIndicatorCalculator.getUnstablePeriodLookback(indicator);
                    double[][] inputData = (double[][]) getInputData(
                        instrument, period, offerSides[0], InputParameterInfo.Type.PRICE, null, filter,
                        numberOfCandlesBefore, time, numberOfCandlesAfter, 
                        lookback,
                        0, 
                        0);
                    int length = inputData[0].length;
                    // Stops once a wider lookback no longer yields more data, which covers the
                    // start of the available history.
                    if (length <= previousLength) {
                        break;
                    }
                    previousLength = length;
                    indicator.setInputParameter(0, inputData);
                    // The output holds one value for each input past the indicator's own lookback,
                    // and it is overwritten on each pass.
                    doubles = new double[length - indicatorLookback];
                    indicator.setOutputParameter(0, doubles);
                    result = indicator.calculate(0, length - 1);
                    if (result.getNumberOfElements() == 0) {
                        break;
                    }
                    boolean positive = doubles[0] > 0;
                    for (int i = 1; i < result.getNumberOfElements(); i++) {
                        if ((doubles[i] > 0) != positive) {
                            hasPeriodChange = true;
                            break;
                        }
                    }
                } while (!hasPeriodChange);
                if (result != null && result.getNumberOfElements() > 0) {
                    // Plain SAR reports magnitudes only, so negative SAREXT values are turned
                    // positive.
                    if (indicatorName.equalsIgnoreCase("SAR")) {
                        for (int i = 0; i < doubles.length; i++) {
                            double value = doubles[i];
                            if (value < 0) {
                                doubles[i] = - value;
                            }
                        }
                    }
                    // Like setupResult, only the last before+after values are kept.
                    int outCount = (numberOfCandlesBefore + numberOfCandlesAfter > result.getNumberOfElements() ? result.getNumberOfElements() : numberOfCandlesBefore + numberOfCandlesAfter);
                    double[] retDoubles = new double[outCount];
                    System.arraycopy(
                        doubles, 
                        result.getNumberOfElements() - outCount, 
                        retDoubles, 
                        0, 
                        outCount
                    );
                    return new Object[] { retDoubles };
                }
                return new Object[] { doubles };
            } finally {
                // The indicator goes back into the cache even when the calculation throws.
                indicatorCache.cacheIndicator("SAREXT", indicatorHolder);
            }
        } catch (JFException e) {
            throw e;
        } catch (TaLibException e) {
            Throwable t = e.getCause();
            throw new JFException(t);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new JFException(e);
        }
    }

    /**
     * Extends the parent hash with the window fields using factor 97, and folds the long time into
     * an int by XOR-ing its two halves.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 97 * hash + this.numberOfCandlesBefore;
        hash = 97 * hash + (int) (this.time ^ (this.time >>> 32));
        hash = 97 * hash + this.numberOfCandlesAfter;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast comes after super.equals has accepted obj. Equality then also requires the same
        // before count, time and after count.
        final IndicatorCalcBeforeAfter other = (IndicatorCalcBeforeAfter) obj;
        if (this.numberOfCandlesBefore != other.numberOfCandlesBefore) {
            return false;
        }
        if (this.time != other.time) {
            return false;
        }
        if (this.numberOfCandlesAfter != other.numberOfCandlesAfter) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        // The last character of the parent string is removed so the window fields can be appended
        // before the closing bracket.
        builder.delete(builder.length() - 1, builder.length());
        builder.append(", numberOfCandlesBefore=").append(numberOfCandlesBefore);
        builder.append(", time=").append(DateUtils.format(time));
        builder.append(", numberOfCandlesAfter=").append(numberOfCandlesAfter);
        builder.append("]");
        return builder.toString();
    }
}
