/*
 * Computes indicator values for a fixed time interval from `from` to `to`. It loads bars, or
 * builds one-second candles from ticks for tick-based periods, and widens that data by lookback
 * and lookforward candles. The indicator output is then trimmed back to the candles inside the
 * interval. Both `getInputData` overloads fill the shared `timeData` list only while it is empty.
 * They set the inherited `cacheResult` flag to false whenever the data reaches the unformed
 * current bar or contains synthetic flat candles. `setupResult` relies on `identifyNumOfElements`
 * to keep only the tail of each output array. `calculateSAR` reruns SAREXT with growing history
 * until its output changes sign.
 */
package com.dalralix.api.indicators;

import com.dalralix.charts.dataprovider.indicator.calculator.AbstractIndicatorCalculator;
import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.IIndicators.AppliedPrice;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.impl.History;
import com.dalralix.api.impl.TaLibException;
import com.dalralix.api.indicators.InputParameterInfo.Type;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IntraPeriodCandleData;
import com.dalralix.charts.data.datacache.IntraperiodCandlesGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Interval-bounded calculation; `from` and `to` take part in `equals`, `hashCode` and `toString`,
 * so two requests that differ only in their interval are distinct keys.
 */
class IndicatorCalcFromTo extends IndicatorCalc {

    /**
     * Interval bounds in milliseconds, as the 1000-per-second arithmetic below shows; neither
     * bound includes lookback or lookforward candles.
     */
    long from;
    long to;

    /**
     * Leaves `from` and `to` at 0 until they are assigned.
     */
    IndicatorCalcFromTo(History history, IndicatorCache indicatorCache, Indicators indicators) {
        super(history, indicatorCache, indicators);
    }

    public IndicatorCalcFromTo(History history, IndicatorCache indicatorCache, Indicators indicators,
            String indicatorName, Instrument instrument, Period period,
            OfferSide[] offerSides, Period basePeriod, AppliedPrice[] appliedPrices, Object[] optParams,
            long from, long to)
    {
        super(history, indicatorCache, indicators,
                indicatorName, instrument, period, offerSides, basePeriod, appliedPrices, optParams);
        this.from = from;
        this.to = to;
    }

    /**
     * Tick-based periods check the base period against tick data, all others against time-period
     * aggregation; the interval is then validated against the period.
     */
    void validateParameters() throws JFException {
        checkSide(period, offerSides);
        checkBasePeriod(period.isTickBasedPeriod() ? DataType.TICKS : DataType.TIME_PERIOD_AGGREGATION, period, basePeriod);
        history.validateIntervalByPeriod(period, from, to);
        checkOptionalParameters(optParams);
    }

    /**
     * The requested start is the bare `from`; the extra lookback history loaded later is not
     * counted here.
     */
    long getRequestedTimeFrom() throws JFException {
        return from;
    }

    /**
     * Default input is BID bars with no applied price, no current candle and no flat padding.
     */
    Object setupInputData(int lookback, int lookforward) throws JFException, DataCacheException {
        Object inputData = getInputData(instrument, period, OfferSide.BID, Type.BAR, (AppliedPrice) null, from, to, lookback, lookforward, false, 0);
        return inputData;
    }

    Object setupInputData(
            Instrument inputInstrument,
            Period inputPeriod,
            OfferSide inputOfferSide,
            AppliedPrice appliedPrice,
            Type inputType,
            Filter inputFilter,
            int lookback,
            int lookforward
    ) throws JFException, DataCacheException {
        checkPeriodCompatibility(inputPeriod);
        int flats = 0;
        long currentTo = this.to;
        boolean addCurrentCandle = false;
        // Only an input instrument different from the main one gets its end time adjusted, because
        // its latest candles need not line up with the main series.
        if (this.instrument != inputInstrument) {
            // Caps the end at the main instrument's last formed candle, so the secondary input
            // never extends past the main series.
            long lastCandleTime = DataCacheUtils.getPreviousCandleStartFast(this.period, history.getStartTimeOfCurrentBar(this.instrument, this.period));
            if (currentTo > lastCandleTime) {
                currentTo = lastCandleTime;
            }
            currentTo = DataCacheUtils.getCandleStartFast(inputPeriod, currentTo);
            // When the aligned end lies past the input instrument's last formed candle, its
            // current candle is appended later instead of being requested by time.
            long lastFormedCandleTime = DataCacheUtils.getPreviousCandleStartFast(inputPeriod, history.getStartTimeOfCurrentBar(inputInstrument, inputPeriod));
            if (currentTo > lastFormedCandleTime) {
                addCurrentCandle = true;
            }
            lastCandleTime = history.getStartTimeOfCurrentBar(inputInstrument, inputPeriod);
            // If the main series is ahead of the input's current bar, the gap is filled with flat
            // candles. For example, with the input's current bar at T and `currentTo` three
            // periods later, an end-inclusive count of 4 gives 3 flats.
            if (currentTo > lastCandleTime) {
                flats = DataCacheUtils.getCandlesCountBetweenFast(inputPeriod, lastCandleTime, currentTo) - 1;
            }
            // Clamps the time request to formed candles; the current candle and flats are added
            // separately downstream.
            if (currentTo > lastFormedCandleTime) {
                currentTo = lastFormedCandleTime;
            }
        }
        Object inputData;
        // The filtered path receives the flat count but not `addCurrentCandle`, so it never
        // appends the current bar.
        if (inputFilter != null) {
            inputData = getInputData(inputInstrument, inputPeriod, inputOfferSide, inputType, appliedPrice, inputFilter, this.from, currentTo, lookback, lookforward, flats);
        } else {
            inputData = getInputData(inputInstrument, inputPeriod, inputOfferSide, inputType, appliedPrice, this.from, currentTo, lookback, lookforward, addCurrentCandle, flats);
        }
        return inputData;
    }

    /**
     * Loads filtered bars for the interval, then extends them by count-based history queries;
     * tick-based periods fall back to the unfiltered overload, and the filter is ignored.
     */
    Object getInputData(
            Instrument instrument,
            Period period,
            OfferSide side,
            Type inputType,
            AppliedPrice appliedPrice,
            Filter filter,
            long from,
            long to,
            int lookback,
            int lookforward,
            int addFlatsAtTheEnd
    ) throws JFException, DataCacheException {
        if (period.isTickBasedPeriod()) {
            return getInputData(instrument, period, side, inputType, appliedPrice, from, to, lookback, lookforward, false, addFlatsAtTheEnd);
        }
        List<IBar> bars = history.getBars(instrument, period, side, filter, from, to);

        if (!bars.isEmpty()) {
            if (lookback > 0) {
                // The count-based query ending at the first bar's time also returns that bar, so
                // its last element is dropped to avoid a duplicate before prepending.
                List<IBar> lookBackBars = history.getBars(instrument, period, side, filter, lookback + 1, bars.get(0).getTime(), 0);
                if (!lookBackBars.isEmpty()) {
                    lookBackBars.remove(lookBackBars.size() - 1);
                }
                bars.addAll(0, lookBackBars);
            }
            if (lookforward > 0) {
                // The same applies forward: the first returned bar equals the current last bar, so
                // it is removed before appending.
                List<IBar> lookForwardBars = history.getBars(instrument, period, side, filter, 0, bars.get(bars.size() - 1).getTime(), lookforward + 1);
                if (!lookForwardBars.isEmpty()) {
                    lookForwardBars.remove(0);
                }
                bars.addAll(lookForwardBars);
            }

            long timeOfCurrentBar = history.getStartTimeOfCurrentBar(instrument, period);
            // Data ending on the still-forming current bar can change later, so the result must
            // not be cached.
            if (bars.get(bars.size() - 1).getTime() == timeOfCurrentBar) {
                cacheResult = false;
            }

            // Flats are only padded onto a non-empty list, since `addFlatBars` reads the last bar.
            if (addFlatsAtTheEnd > 0) {
                addFlatBars(bars, addFlatsAtTheEnd, period);
                cacheResult = false;
            }
        }
        // Only the first input set fills `timeData`, so later inputs of the same calculation do
        // not overwrite the time axis.
        if (timeData.isEmpty()) {
            timeData.addAll(bars);
        }
        return barsToReal(bars, inputType, appliedPrice);
    }

    /**
     * Appends `flatsNumber` zero-volume candles at successive candle starts after the last bar,
     * all priced at its close. For example, with hourly bars, the last bar at 10:00 closing at
     * 1.2, and 2 flats, this adds 11:00 and 12:00 at 1.2. The list must be non-empty.
     */
    private List<IBar> addFlatBars(List<IBar> bars, int flatsNumber, Period period) throws JFException, DataCacheException {
        IBar lastCandle = bars.get(bars.size() - 1);
        double price = lastCandle.getClose();
        int i = 0;
        long lastTime = DataCacheUtils.getNextCandleStartFast(period, lastCandle.getTime());
        while (i < flatsNumber) {
            bars.add(new CandleData(lastTime, price, price, price, price, 0));
            i++;
            lastTime = DataCacheUtils.getNextCandleStartFast(period, lastTime);
        }
        return bars;
    }

    /**
     * Time-range loader; tick-based periods become one-second candles built from ticks, and other
     * periods are loaded as bars from the lookback start to the adjusted end.
     */
    Object getInputData(Instrument instrument, Period period, OfferSide side, Type inputType, AppliedPrice appliedPrice, long from, long to, int lookback, int lookforward, boolean addCurrentCandle, int addFlatsAtTheEnd) throws JFException, DataCacheException {
        if (period.isTickBasedPeriod()) {
            from = DataCacheUtils.getCandleStartFast(Period.ONE_SEC, from);
            // Steps back one second per lookback candle. For example, `from` at 10:00:00.700 with
            // lookback 5 becomes 09:59:55.000.
            from = from - lookback * 1000;
            long candleTo = DataCacheUtils.getCandleStartFast(Period.ONE_SEC, to);

            long timeOfLastTick = history.getTimeOfLastTick(instrument);
            if (lookforward > 0) {
                long lastCandle = DataCacheUtils.getCandleStartFast(Period.ONE_SEC, timeOfLastTick);
                // Counts the whole seconds after `candleTo` up to the last tick's second, capped
                // at `lookforward`; `to` then moves forward that many seconds.
                int count = DataCacheUtils.getCandlesCountBetweenFast(Period.ONE_SEC, candleTo, lastCandle) - 1;
                count = count > lookforward ? lookforward : count;
                to = DataCacheUtils.getTimeForNCandlesForwardFast(Period.ONE_SEC, candleTo, count + 1);
                candleTo = to;
                // A second wholly before the last tick is taken to its last millisecond. A second
                // still in progress stops at the last tick. A second that has not started leaves
                // the data uncacheable.
                if (candleTo + 999 <= timeOfLastTick) {
                    to = candleTo + 999;
                } else if (candleTo <= timeOfLastTick) {
                    to = timeOfLastTick;
                } else {
                    cacheResult = false;
                }
            } else {
                // Without lookforward, the same rule applies to the requested end second; a
                // partially elapsed second keeps the requested `to`.
                if (candleTo + 999 <= timeOfLastTick) {
                    to = candleTo + 999;
                } else if (candleTo > timeOfLastTick) {
                    cacheResult = false;
                }                
            }

            List<ITick> ticks = history.getTicks(instrument, from, to);
            // Capacity is an estimate of one candle per second in the range.
            List<IBar> bars = new ArrayList<IBar>((int)((to - from)/1000 + 1));
            // When no tick falls in the first second, the leading seconds are filled with flat
            // candles at the side's price of the last tick before `from`. They run through the
            // second of `to` if there are no ticks at all, or else up to the second before the
            // first tick.
            if (ticks.isEmpty() || DataCacheUtils.getCandleStartFast(Period.ONE_SEC, ticks.get(0).getTime()) != from) {
                ITick tickBefore = history.getLastTickBefore(instrument, from - 1);
                double price = side == OfferSide.ASK ? tickBefore.getAsk() : tickBefore.getBid();
                long timeOfLastFlatCandle = ticks.isEmpty() ? DataCacheUtils.getCandleStartFast(Period.ONE_SEC, to) : DataCacheUtils.getPreviousCandleStartFast(Period.ONE_SEC, DataCacheUtils.getCandleStartFast(Period.ONE_SEC, ticks.get(0).getTime()));
                for (long time = from; time <= timeOfLastFlatCandle; time += 1000) {
                    bars.add(new CandleData(time, price, price, price, price, 0));
                }
            }

            // Tick candles are appended after any leading flats, keeping the list in time order.
            createCandlesFromTicks(ticks, bars, side);
            if (timeData.isEmpty()) {
                timeData.addAll(bars);
            }
            return barsToReal(bars, inputType, appliedPrice);
        }

        // Both ends are aligned to candle starts. `lookbackStartTime` steps `lookback + 1` candles
        // back from the aligned `from`; for example, hourly from 10:00 with lookback 3 gives 07:00
        // when the count includes `from` itself.
        from = DataCacheUtils.getCandleStartFast(period, from);
        to = DataCacheUtils.getCandleStartFast(period, to);
        long lookbackStartTime = DataCacheUtils.getTimeForNCandlesBackFast(period, from, lookback + 1);

        long timeOfCurrentBar = history.getStartTimeOfCurrentBar(instrument, period);
        if (lookforward > 0) {
            if (to >= timeOfCurrentBar) {
                cacheResult = false;
            }
            long lastCandle = DataCacheUtils.getPreviousCandleStartFast(period, timeOfCurrentBar);
            // Counts formed candles after `to`, up to the candle before the current bar, then caps
            // the count at `lookforward` so the window never reaches unformed data by itself.
            int count = DataCacheUtils.getCandlesCountBetweenFast(period, to, lastCandle) - 1;
            count = count > lookforward ? lookforward : count;
            to = DataCacheUtils.getTimeForNCandlesForwardFast(period, to, count + 1);

            if (to >= timeOfCurrentBar) {
                cacheResult = false;
            }
        } else {
            if (to >= timeOfCurrentBar) {
                cacheResult = false;
            }
        }

        List<IBar> bars = history.getBars(instrument, period, side, lookbackStartTime, to);
        // The current, unformed bar is appended by request so a secondary instrument can match the
        // main series' end.
        if (addCurrentCandle) {
            IBar currentBar = history.getCurrentBar(instrument, period, side);
            bars.add(currentBar);
        }

        // Same flat padding as `addFlatBars`; flats make the result synthetic, so caching is
        // disabled.
        if (addFlatsAtTheEnd > 0) {
            if (!bars.isEmpty()) {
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
        }

        if (timeData.isEmpty()) {
            timeData.addAll(bars);
        }
        return barsToReal(bars, inputType, appliedPrice);
    }

    /**
     * Feeds every tick through the intraperiod generator and converts each completed one-second
     * candle of the requested side into a `CandleData`. An empty tick list adds nothing.
     */
    private void createCandlesFromTicks(List<ITick> ticks, List<IBar> tickCandles, OfferSide side) {
        if (ticks.isEmpty()) {
            return;
        }
        IntraPeriodCandleData[][] generatedCandles =
            new IntraPeriodCandleData[Period.values().length][];
        // Only the ONE_SEC slot of the generator state is given an array.
        generatedCandles[Period.ONE_SEC.ordinal()] = new IntraPeriodCandleData[0];

        List<Object[]> formedCandles = new ArrayList<Object[]>();

        for (ITick tickData : ticks) {
            IntraperiodCandlesGenerator.addTickToCandles(tickData.getTime(), tickData.getAsk(), tickData.getBid(),
                    tickData.getAskVolume(), tickData.getBidVolume(), generatedCandles, formedCandles);
        }

        long nextCandleTime = DataCacheUtils.getNextCandleStartFast(Period.ONE_SEC, DataCacheUtils.getCandleStartFast(Period.ONE_SEC,
                ticks.get(ticks.size() - 1).getTime()));

        // A zero-priced tick at the start of the following second closes the last real second, so
        // its candle reaches `formedCandles`.
        IntraperiodCandlesGenerator.addTickToCandles(nextCandleTime, 0, 0, 0, 0, generatedCandles, formedCandles);

        for (Object[] formedCandlesData : formedCandles) {
            IntraPeriodCandleData candle;
            // Each formed-candle record holds the ask candle at index 1 and the bid candle at
            // index 2; any side other than ASK uses bid.
            if (side == OfferSide.ASK) {
                candle = (IntraPeriodCandleData) formedCandlesData[1];
            } else {
                candle = (IntraPeriodCandleData) formedCandlesData[2];
            }

            IBar bar = new CandleData(
                    candle.time,
                    candle.open,
                    candle.close,
                    candle.low,
                    candle.high,
                    candle.vol
                    );
            tickCandles.add(bar);
        }
    }

    /**
     * Returns an error message when the input holds no more candles than lookback plus
     * lookforward, and null otherwise. For example, 20 inputs with lookback 14 and lookforward 6
     * fail, because 20 <= 20.
     */
    String validateInputLength(int inputLength, int indicatorLookback, int lookforward) {
        if (inputLength <= indicatorLookback + lookforward) {
            return String.format("Input length [%d] <= Lookback [%d] + Lookforward [%d]", inputLength, indicatorLookback, lookforward);
        } else {
            return null;
        }
    }

    /**
     * Keeps only the last `outCount` elements of each output array, dropping the leading values
     * that belong to the lookback history. For example, 30 elements with `outCount` 24 copy from
     * index 6. Output types outside these four cases leave `ret[i]` null.
     */
    Object[] setupResult(IndicatorResult result, Object[] outputs, int inputLength, int actualLookback, int lookforward) throws JFException {
        int outCount = identifyNumOfElements(result, outputs, inputLength, actualLookback, lookforward);
        Object[] ret = new Object[indicator.getIndicatorInfo().getNumberOfOutputs()];
        for (int i = 0, j = indicator.getIndicatorInfo().getNumberOfOutputs(); i < j; i++) {
            OutputParameterInfo info = indicator.getOutputParameterInfo(i);
            switch (info.getType()) {
            case DOUBLE:
                double[] doubles = (double[]) outputs[i];
                double[] retDoubles = new double[outCount];
                System.arraycopy(doubles, result.getNumberOfElements() - outCount, retDoubles, 0, outCount);
                ret[i] = retDoubles;
                break;
            case INT:
                int[] ints = (int[]) outputs[i];
                int[] retInts = new int[outCount];
                System.arraycopy(ints, result.getNumberOfElements() - outCount, retInts, 0, outCount);
                ret[i] = retInts;
                break;
            case OBJECT:
                Object[] objects = (Object[]) outputs[i];
                Object[] retObjs = new Object[outCount];
                System.arraycopy(objects, result.getNumberOfElements() - outCount, retObjs, 0, outCount);
                ret[i] = retObjs;
                break;
            case CANDLE:
                IBar[] candles = (IBar[]) outputs[i];
                IBar[] retCandles = new IBar[outCount];
                System.arraycopy(candles, result.getNumberOfElements() - outCount, retCandles, 0, outCount);
                ret[i] = retCandles;
                break;
            }
        }
        return ret;
    }

    /**
     * The number of candles between the interval bounds is counted in the calculation period, or
     * in whole seconds for tick-based periods, and capped at the number of elements the indicator
     * actually produced.
     */
    int identifyNumOfElements(IndicatorResult result, Object[] outputs, int inputLength, int actualLookback, int lookforward) {
        Period candlePeriod;
        long candleFrom;
        long candleTo;
        if (!period.isTickBasedPeriod()) {
            candlePeriod = period;
            candleFrom = from;
            candleTo = to;
        } else {
            candlePeriod = Period.ONE_SEC;
            candleFrom = DataCacheUtils.getCandleStartFast(candlePeriod, from);
            candleTo = DataCacheUtils.getCandleStartFast(candlePeriod, to);
        }
        int outCount = DataCacheUtils.getCandlesCountBetweenFast(
                candlePeriod, candleFrom, candleTo);
        outCount = outCount > result.getNumberOfElements() ? result.getNumberOfElements() : outCount;
        return outCount;
    }

    /**
     * Empty results come from the shared inherited array.
     */
    Object[] createEmptyResult() {
        return getEmptyIndicatorCalcResultArray();
    }

    /**
     * Serves SAR and SAREXT through a cached SAREXT instance. Plain SAR's two parameters are
     * spread into SAREXT's eight-parameter list. The acceleration start and step are taken from
     * `optParams[0]`, the maximums from `optParams[1]`, and the first two slots are set to 0.0.
     */
    Object[] calculateSAR() throws JFException {
        try {
            checkSide(period, offerSides);
            history.validateIntervalByPeriod(period, from, to);

            IndicatorHolder indicatorHolder = indicatorCache.getCachedIndicator("SAREXT");
            try {
                this.indicator = indicatorHolder.getIndicator();
                if (indicatorName.equalsIgnoreCase("SAREXT")) {
                    setOptParams(optParams);
                } else {
                    setOptParams(new Object[]{0.0, 0.0, optParams[0], optParams[0], optParams[1], optParams[0], optParams[0], optParams[1]});
                }
                int indicatorLookback;
                int lookback = indicatorLookback = this.indicator.getLookback();
                boolean hasPeriodChange = false;
                int previousLength = 0;
                double[] doubles = new double[0];
                IndicatorResult result = null;
                // Each pass adds the unstable-period lookback again, so history grows
                // cumulatively. The loop stops when no longer input comes back, when there is no
                // output, or once the output contains both signs, meaning a direction change is
                // inside the data.
                do {
                    lookback += AbstractIndicatorCalculator.getUnstablePeriodLookback(this.indicator);
                    double[][] inputData;
                    if (filter != null && filter != Filter.NO_FILTER) {
                        inputData = (double[][])getInputData(instrument, period, offerSides[0], Type.PRICE, (AppliedPrice) null, filter, from, to, lookback, 0, 0);
                    } else {
                        inputData = (double[][])getInputData(instrument, period, offerSides[0], Type.PRICE, (AppliedPrice) null, from, to, lookback, 0, false, 0);
                    }
                    int length = inputData[0].length;
                    if (length <= previousLength) {
                        break;
                    }
                    previousLength = length;
                    this.indicator.setInputParameter(0, inputData);
                    // The output array holds one value per input beyond the indicator's own
                    // lookback.
                    doubles = new double[length - indicatorLookback];
                    this.indicator.setOutputParameter(0, doubles);

                    result = this.indicator.calculate(0, length - 1);
                    if (result.getNumberOfElements() == 0) {
                        break;
                    }

                    // Safe to index 0 here, because an empty result has already left the loop.
                    boolean positive = doubles[0] > 0;
                    for (int i = 1; i < result.getNumberOfElements(); i++) {
                        if ((doubles[i] > 0) != positive) {
                            hasPeriodChange = true;
                            break;
                        }
                    }
                } while (!hasPeriodChange);
                if (result != null && result.getNumberOfElements() > 0) {
                    // SAREXT encodes direction in the sign of each value; plain SAR requests get
                    // absolute values.
                    if (indicatorName.equalsIgnoreCase("SAR")) {
                        for (int i = 0; i < doubles.length; i++) {
                            double value = doubles[i];
                            if (value < 0) {
                                doubles[i] = -value;
                            }
                        }
                    }
                    int numCandles = DataCacheUtils.getCandlesCountBetweenFast(period.isTickBasedPeriod() ? Period.ONE_SEC : period, from, to);
                    int outCount = numCandles > result.getNumberOfElements() ? result.getNumberOfElements() : numCandles;
                    double[] retDoubles = new double[outCount];
                    System.arraycopy(doubles, result.getNumberOfElements() - outCount, retDoubles, 0, outCount);
                    return new Object[]{retDoubles};
                }
                // With no usable result, the last output buffer is returned untrimmed, which may
                // be empty.
                return new Object[]{doubles};
            } finally {
                // The holder goes back to the cache even when the calculation throws.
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
     * Folds each 64-bit bound into 32 bits with the usual high/low XOR and mixes it into the
     * parent hash.
     */
    public int hashCode() {
        int hash = super.hashCode();
        hash = 71 * hash + (int) (this.from ^ (this.from >>> 32));
        hash = 71 * hash + (int) (this.to ^ (this.to >>> 32));
        return hash;
    }

    /**
     * Equal only when the inherited fields match and both interval bounds are identical.
     */
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        IndicatorCalcFromTo other = (IndicatorCalcFromTo) obj;
        if (this.from != other.from) {
            return false;
        }
        if (this.to != other.to) {
            return false;
        }
        return true;
    }

    /**
     * Removes the parent string's final character, adds the formatted bounds, and closes the text
     * again with a bracket.
     */
    public String toString() {
        StringBuilder str = new StringBuilder(super.toString());
        str.delete(str.length() - 1, str.length());
        str.append(", from=").append(DateUtils.format(from));
        str.append(", to=").append(DateUtils.format(to));
        str.append("]");
        return str.toString();
    }

}
