/*
 * Computes one indicator request (indicator name, instrument, period, offer sides, base period,
 * applied prices, optional inputs, filter and optional feed descriptor) and memoizes the outputs
 * in a shared values cache keyed by this object's equals and hashCode. On a cache miss,
 * calculate() checks the subscription and fetches the indicator holder. SAR and SAREXT on time or
 * tick feeds go to the subclass's calculateSAR; every other request sets optional inputs, derives
 * lookback and lookforward, builds the feed descriptor, loads inputs, allocates outputs, calls the
 * indicator, checks the returned indices and hands the arrays to the subclass to shape. For
 * unstable-period indicators with a base period, the output range is split at base-period candle
 * boundaries and the indicator runs once per split, using the bar times held in timeData.
 * Subclasses supply data loading, length checks, result packaging, empty results and SAR.
 */
package com.dalralix.api.indicators;

import com.dalralix.charts.dataprovider.indicator.calculator.AbstractIndicatorCalculator;
import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.IIndicators;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.impl.History;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.api.impl.TaLibException;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.dds2.greed.util.IndicatorHelper;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class holds and calculates specified indicator on specified historic bars or live data.
 *
 */
abstract class IndicatorCalc {

    private static final Logger LOGGER = LoggerFactory.getLogger(IndicatorCalc.class);

    /**
     * Shared collaborators: history answers the subscription check, and indicatorCache supplies
     * both the indicator holders and the memoized values cache that calculate() reads and writes.
     */
    History history;
    IndicatorCache indicatorCache;
    Indicators indicators;

    /**
     * Assigned in calculate() from the cached holder; every helper below that reads indicator info
     * or sets parameters dereferences it, so it must be set before they run.
     */
    IIndicator indicator;
    /**
     * When non-null, its data type changes the flow. Types other than time aggregation or ticks
     * skip calculateSAR for SAR indicators, forbid inputs that fix their own instrument, period or
     * side, and skip the base-period time zone correction.
     */
    IFeedDescriptor feedDescriptor;
    /** Parameters available only for calculations on historical data */
    Instrument instrument;
    /**
     * Default period for inputs that do not fix their own, the period whose time zone the base
     * period is moved into, and the unit used by getCandlesCountBetween.
     */
    Period period;
    /**
     * Indexed per input: offerSides[i] is used for input i unless the input fixes its own side,
     * and offerSides[0] becomes the feed side whenever the indicator has inputs.
     */
    OfferSide[] offerSides;
    /**
     * Only used for indicators with an unstable period. It makes the lookback longer and splits
     * the output into per-candle intervals.
     */
    Period basePeriod;
    String indicatorName;
    /**
     * Indexed per input, and read only for DOUBLE inputs; other input types get a null applied
     * price.
     */
    IIndicators.AppliedPrice[] appliedPrices;
    /**
     * Positional optional inputs; entries past the indicator's optional input count are ignored,
     * and missing trailing ones take the declared default.
     */
    Object[] optParams;
    Filter filter;
    /**
     * Holds bar times for the current calculation. It is cleared at the start of every input setup
     * and read by getIntervals to find base-period boundaries.
     */
    final List<IBar> timeData = new ArrayList<IBar>();
    /**
     * Set to false when input data is missing or too short, so an empty result is not memoized.
     * Nothing shown sets it back to true, so it stays off for this object.
     */
    boolean cacheResult = true;
    IndicatorInput indicatorCalculator;

    /**
     * Leaves the request fields null; calculate() needs at least instrument, indicatorName and the
     * fields its subclass validates to be set before it runs.
     */
    IndicatorCalc(History history, IndicatorCache indicatorCache, Indicators indicators) {
        this.history = history;
        this.indicatorCache = indicatorCache;
        this.indicators = indicators;
    }

    /**
     * Full request constructor; the arrays are stored as given and take part in equals and
     * hashCode, so changing their contents later changes the cache key.
     */
    IndicatorCalc(History history, IndicatorCache indicatorCache, Indicators indicators, String indicatorName,
            Instrument instrument, Period period, OfferSide[] offerSides, Period basePeriod,
            IIndicators.AppliedPrice[] appliedPrices, Object[] optParams) {
        this(history, indicatorCache, indicators);
        this.indicatorName = indicatorName;
        this.instrument = instrument;
        this.period = period;
        this.offerSides = offerSides;
        this.basePeriod = basePeriod;
        this.appliedPrices = appliedPrices;
        this.optParams = optParams;
    }

    public void setIndicatorCalculator(IndicatorInput indicatorCalculator) {
        this.indicatorCalculator = indicatorCalculator;
    }

    /**
     * Calculates indicator results and caches them for reuse.
     */
    public Object[] calculate() throws JFException {
        try {
            // The values cache is keyed by this object. Two separately built requests with equal
            // parameters share one entry, and a hit returns before any subscription or indicator
            // lookup.
            Object res[] = indicatorCache.getIndicatorsValuesCache().get(this);
            if (res != null) {
                return res;
            }

            // The subscription check runs only on a cache miss, so a cached result is still
            // returned after the instrument is closed.
            if (!history.isInstrumentSubscribed(instrument)) {
                throw new JFException("Instrument [" + instrument + "] not opened");
            }

            // The holder carries both the indicator instance and its context; a missing name ends
            // the request with a JFException holding the not-found message.
            IndicatorHolder indicatorHolder = indicatorCache.getCachedIndicator(indicatorName);
            if (indicatorHolder == null) {
                String msg = IndicatorMessages.getIndicatorNotFoundMsg(indicatorName);

                throw new JFException(msg);
            }

            indicator = indicatorHolder.getIndicator();
            // SAR indicator for time and tick data is calculated the other way round, see calculateSAR()
            if ((indicatorName.equalsIgnoreCase("SAR") || indicatorName.equalsIgnoreCase("SAREXT"))
                    && !(feedDescriptor != null
                        && feedDescriptor.getDataType() != DataType.TIME_PERIOD_AGGREGATION
                        && feedDescriptor.getDataType() != DataType.TICKS)) {
                // Taken when no feed descriptor is set or it uses time aggregation or ticks; SAR
                // on any other data type falls through to the general path below.
                res = calculateSAR();
            } else {
                try {
                    // The order matters here: parameters are validated first, then the optional
                    // inputs are set, then getLookback and getLookforward are read, so the
                    // lookback reflects the values just set.
                    validateParameters();
                    setOptParams(optParams);
                    int[] lookbacksLookforward = calculateLookbackLookforward();
                    int indicatorLookback = lookbacksLookforward[0];
                    int actualLookback = lookbacksLookforward[1];
                    int lookforward = lookbacksLookforward[2];
                    res = performIndicatorCalculation(indicatorHolder, indicatorLookback, actualLookback, lookforward);
                } finally {
                    // Runs on success and on failure alike: the context's feed descriptor is reset
                    // and the holder is put back into the cache under the same name.
                    indicatorHolder.getIndicatorContext().resetFeedDescriptor();
                    indicatorCache.cacheIndicator(indicatorName, indicatorHolder);
                }
            }

            // putIfAbsent keeps whichever result was stored first if another equal request
            // finished in the meantime; results flagged by cacheResult=false are never stored.
            if (cacheResult) {
                indicatorCache.getIndicatorsValuesCache().putIfAbsent(this, res);
            }

            return res;
        } catch (JFException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new JFException(e);
        }
    }

    /**
     * Returns {indicatorLookback, actualLookback, lookforward}. The first is what the indicator
     * declares, and the second is how much extra history to load; the two differ only for
     * unstable-period indicators.
     */
    private int[] calculateLookbackLookforward() throws JFException {
        int indicatorLookback = 0;
        try {
            // Any failure from the indicator's own code is logged, posted as an error notification
            // and rethrown as a JFException; the same pattern recurs wherever indicator code is
            // invoked.
            indicatorLookback = indicator.getLookback();
        } catch (Throwable t) {
            LOGGER.error(t.getMessage(), t);
            String error = StrategyWrapper.representError(indicator, t);
            String msg = IndicatorMessages.getIndicatorErrorMsg(error);
            NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, t, true);
            throw new JFException(t);
        }

        int actualLookback = indicatorLookback;

        int lookforward = 0;
        try {
             // An indicator class that lacks getLookforward raises AbstractMethodError, which is
             // swallowed so lookforward stays 0.
             lookforward = indicator.getLookforward();
        } catch(AbstractMethodError e) {
            // nothing.
        } catch(Throwable t) {
            LOGGER.error(t.getMessage(), t);
            String error = StrategyWrapper.representError(indicator, t);
            String msg = IndicatorMessages.getIndicatorErrorMsg(error);
            NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, t, true);
            throw new JFException(t);
        }

        IndicatorInfo indicatorInfo = indicator.getIndicatorInfo();

        // Example: lookback 14 and unstable period 20 give actualLookback 34. With a base period
        // and a known start, bars from the base candle start up to the start are added as count
        // minus one, so a count of 6 adds 5 for 39.
        if(indicatorInfo.isUnstablePeriod()) {
            actualLookback += AbstractIndicatorCalculator.getUnstablePeriodLookback(indicator);
            if (basePeriod != null) {
                long from = getRequestedTimeFrom();
                // Long.MIN_VALUE means the subclass cannot tell the requested start, so no
                // base-period extension is added.
                if (from != Long.MIN_VALUE) {
                    Period correctedBasePeriod = getCorrectedBasePeriod();
                    long basePeriodStart = DataCacheUtils.getCandleStartFast(correctedBasePeriod, from);
                    int barsFromStart = getCandlesCountBetween(basePeriodStart, from);
                    if (barsFromStart > 0) {
                        actualLookback += barsFromStart - 1;
                    }
                }
            }
        }
        return new int[] {indicatorLookback, actualLookback, lookforward};
    }

    /**
     * Builds the feed descriptor, stores it on the context before any input is loaded, loads the
     * inputs with the longer actual lookback, then computes with the indicator's own lookback.
     */
    private Object[] performIndicatorCalculation(IndicatorHolder indicatorHolder, int indicatorLookback,
            int actualLookback, int lookforward) throws JFException, DataCacheException {
        IndicatorInfo indicatorInfo = indicator.getIndicatorInfo();
        IndicatorContext indicatorContext = indicatorHolder.getIndicatorContext();
        IFeedDescriptor fd;
        if (feedDescriptor == null) {
            // With no feed descriptor the feed is built from the request fields. Without one, the
            // side is offerSides[0] when the indicator has inputs and BID otherwise.
            fd = createFeedDescriptor(indicatorContext, period, instrument,
                    indicatorInfo.getNumberOfInputs() > 0 ? offerSides[0] : OfferSide.BID, filter);
        } else {
            fd = createFeedDescriptor(indicatorContext, feedDescriptor,
                    indicatorInfo.getNumberOfInputs() > 0 ? offerSides[0] : OfferSide.BID);
        }
        indicatorContext.setFeedDescriptor(fd);

        int inputLength = setInputParams(actualLookback, lookforward);
        // Integer.MIN_VALUE from setInputParams means some input data was unavailable; the empty
        // result returned here is kept out of the values cache.
        if (inputLength == Integer.MIN_VALUE) {
            cacheResult = false;
            return createEmptyResult();
        }

        return calculateIndicator(inputLength, indicatorLookback, actualLookback, lookforward);
    }

    /**
     * Creates feed descriptor for the indicator context.
     */
    private IFeedDescriptor createFeedDescriptor(IndicatorContext indicatorContext, Period period,
            Instrument instrument, OfferSide offerSide, Filter filter) {

        IFeedDescriptor feedDescriptor;
        if ((indicatorContext == null)
                || (indicatorContext.getFeedDescriptor() == null)) {
            feedDescriptor = new FeedDescriptor();
        } else {
            feedDescriptor = indicatorContext.getFeedDescriptor();
        }

        if (period.isTickBasedPeriod()) {
            feedDescriptor.setDataType(DataType.TICKS);
        } else {
            feedDescriptor.setDataType(DataType.TIME_PERIOD_AGGREGATION);
        }

        feedDescriptor.setInstrument(instrument);
        feedDescriptor.setPeriod(period);
        feedDescriptor.setOfferSide(offerSide);
        feedDescriptor.setFilter(filter);
        return feedDescriptor;
    }

    /**
     * Creates feed descriptor for the indicator context based on the parent feed descriptor.
     */
    private IFeedDescriptor createFeedDescriptor(IndicatorContext indicatorContext,
            IFeedDescriptor parentFeedDescriptor, OfferSide offerSide) {
        IFeedDescriptor feedDescriptor;
        if (indicatorContext == null || indicatorContext.getFeedDescriptor() == null) {
            feedDescriptor = new FeedDescriptor();
        } else {
            feedDescriptor = indicatorContext.getFeedDescriptor();
        }

        Period feedPeriod = parentFeedDescriptor.getPeriod();
        DataType dataType = parentFeedDescriptor.getDataType();

        // A parent without a data type gets one derived from its period, as in the overload above.
        if (dataType == null) {
            if (feedPeriod.isTickBasedPeriod()) {
                feedDescriptor.setDataType(DataType.TICKS);
            } else {
                feedDescriptor.setDataType(DataType.TIME_PERIOD_AGGREGATION);
            }
        } else {
            feedDescriptor.setDataType(dataType);
        }

        feedDescriptor.setPeriod(feedPeriod);
        feedDescriptor.setInstrument(parentFeedDescriptor.getInstrument());
        feedDescriptor.setOfferSide(offerSide);

        feedDescriptor.setPriceRange(parentFeedDescriptor.getPriceRange());
        feedDescriptor.setReversalAmount(parentFeedDescriptor.getReversalAmount());
        feedDescriptor.setTickBarSize(parentFeedDescriptor.getTickBarSize());
        feedDescriptor.setFilter(parentFeedDescriptor.getFilter());
        return feedDescriptor;
    }

    /**
     * Checks the input length, allocates outputs sized to the stable range, runs the indicator
     * once or once per base-period interval, validates the indices, and lets the subclass shape
     * the arrays.
     */
    private Object[] calculateIndicator(int inputLength, int indicatorLookback, int actualLookback,
                                        int lookforward) throws JFException {
        IndicatorInfo indicatorInfo = indicator.getIndicatorInfo();

        String errMsg = validateInputLength(inputLength, indicatorLookback, lookforward);
        // A null or empty message means the length is acceptable; anything else logs a warning
        // with this request's toString and returns an uncached empty result.
        if (errMsg != null && !errMsg.isEmpty()) {
            LOGGER.warn("There is not enough data to calculate value for " + indicatorInfo.getName() + "\r\n" + errMsg + "\r\n" + this);
            cacheResult = false;
            return createEmptyResult();
        }

        IndicatorResult result = new IndicatorResult(0, 0, 0);
        Object outputs[] = new Object[indicatorInfo.getNumberOfOutputs()];
        // Output slots exclude the indicator's own lookback and lookforward but not the extra
        // unstable bars. For example, 120 inputs with lookback 14 and lookforward 0 give 106
        // slots.
        int outputsLength = inputLength - (indicatorLookback + lookforward);
        setOutputParams(outputs, outputsLength);

        // Each interval is one base-period candle's stretch of output. Intervals that start too
        // early to have lookback plus unstable history are merged into a single run from interval
        // 0; later intervals start unstable bars early and drop those warm-up values.
        if (indicatorInfo.isUnstablePeriod() && basePeriod != null) {
            Object oldOutputs[] = outputs;
            int oldOutputsLength = outputsLength;
            outputsLength = 0;

            int unstablePeriodLookback = AbstractIndicatorCalculator.getUnstablePeriodLookback(indicator);
            List<long[][]> intervals = getIntervals(indicatorLookback, lookforward);
            for (int i = 0; i < intervals.size(); i++) {
                long[][] interval = intervals.get(i);
                int inputIndex = (int) interval[0][0];
                int outputIndex = (int) interval[0][1];
                outputsLength += (int) interval[0][2];
                long timeFrom = interval[1][0];
                long timeTo = interval[1][1];

                int addition;
                // Example: lookback 10 and unstable 20 give a threshold of 30; with intervals
                // starting at inputs 10, 15 and 39 (sizes 5, 24, 24), interval 0 is skipped, and
                // interval 1 rewinds to run inputs 10 to 38 into output 0.
                if (inputIndex <= unstablePeriodLookback + indicatorLookback) {
                    if (i < intervals.size() - 1) {
                        interval = intervals.get(i + 1);
                        if (interval[0][0] <= unstablePeriodLookback + indicatorLookback) {
                            // Skipping leaves this interval's size in outputsLength, so the run
                            // that eventually rewinds to interval 0 covers every skipped interval
                            // too.
                            continue;
                        }
                    }
                    interval = intervals.get(0);
                    inputIndex = (int) interval[0][0];
                    outputIndex = (int) interval[0][1];
                    timeFrom = interval[1][0];
                    addition = 0;
                } else {
                    // The run starts this many bars earlier so the unstable warm-up precedes the
                    // interval; in the example, interval 2 runs inputs 19 to 62 and drops the
                    // first 20 values.
                    addition = unstablePeriodLookback;
                }
                outputs = new Object[indicatorInfo.getNumberOfOutputs()];
                setOutputParams(outputs, outputsLength + addition);
                // The fresh arrays are registered with the indicator by setOutputParams. Only
                // their tail, after the warm-up values, is copied into the full-size arrays at the
                // interval's output index.
                result = callIndicator(inputIndex - addition, outputsLength + addition);

                for (int outputSeries = 0; outputSeries < outputs.length; outputSeries++) {
                    System.arraycopy(outputs[outputSeries], addition, oldOutputs[outputSeries], outputIndex, outputsLength);
                }
                // Resetting here means the next interval counts its length from zero unless it is
                // skipped again.
                outputsLength = 0;
            }

            outputs = oldOutputs;
            outputsLength = oldOutputsLength;
            // The merged result is described as if one call had produced it: values start after
            // the indicator lookback and fill all output slots.
            result.setFirstValueIndex(indicatorLookback);
            result.setNumberOfElements(outputsLength);
            result.setLastValueIndex(indicatorLookback + outputsLength - 1);
        } else {
            // Without interval splitting the indicator is asked for the whole input, index 0 to
            // inputLength-1, and decides itself where valid values begin.
            result = callIndicator(0, inputLength);
        }

        validateIndicatorResult(result, inputLength, outputsLength, actualLookback, lookforward);
        Object res[] = setupResult(result, outputs, inputLength, actualLookback, lookforward);

        return res;
    }

    /**
     * Splits the inputs from lookback up to the last before lookforward into consecutive runs, one
     * per base-period candle. Each entry is {{inputIndex, outputIndex, size}, {first bar time,
     * last bar time}}.
     */
    private List<long[][]> getIntervals(int lookback, int lookforward) {
        List<long[][]> intervals = new ArrayList<long[][]>();
        int inputIndex = lookback;
        int outputIndex = 0;
        // Needs timeData to hold more bars than lookback, since the first bar read is
        // timeData.get(lookback).
        int outputSize = timeData.size() - lookback - lookforward;

        if (indicator.getIndicatorInfo().isUnstablePeriod() && basePeriod != null) {
            Period correctedBasePeriod = getCorrectedBasePeriod();
            long timeFrom = timeData.get(inputIndex).getTime();
            long basePeriodStart = DataCacheUtils.getCandleStartFast(correctedBasePeriod, timeFrom);

            while (inputIndex < timeData.size() - lookforward) {
                // Each pass moves the boundary one base candle ahead and takes every remaining bar
                // whose time is before it; example: hourly bars with a daily base give one run per
                // day of bars.
                basePeriodStart = DataCacheUtils.getNextCandleStartFast(correctedBasePeriod, basePeriodStart);
                for (outputSize = 0; inputIndex + outputSize < timeData.size() - lookforward && timeData.get(inputIndex + outputSize).getTime() < basePeriodStart; outputSize++);

                // A base candle with no bars, such as a gap in the data, produces no interval; the
                // loop just advances to the next boundary.
                if (outputSize == 0) {
                    continue;
                }

                intervals.add(new long[][] {
                        {inputIndex, outputIndex, outputSize},
                        {timeData.get(inputIndex).getTime(), timeData.get(inputIndex + outputSize - 1).getTime()},
                });
                // Input and output indices advance together because the output array holds exactly
                // one slot per input bar in the stable range.
                inputIndex += outputSize;
                outputIndex += outputSize;
            }
        } else {
            // Without splitting, a single interval spans the whole stable range.
            intervals.add(new long[][] {
                    {inputIndex, outputIndex, outputSize},
                    {timeData.get(inputIndex).getTime(), timeData.get(inputIndex + outputSize - 1).getTime()},
            });
        }
        return intervals;
    }

    /**
     * For time-aggregated data, moves the base period into the chart period's time zone when that
     * zone is valid for it, so candle boundaries line up with the chart's bars; otherwise it
     * returns basePeriod unchanged.
     */
    private Period getCorrectedBasePeriod() {
        Period basePeriod = this.basePeriod;
        if (feedDescriptor == null || feedDescriptor.getDataType() == DataType.TIME_PERIOD_AGGREGATION) {
            JFTimeZone timeZone = period.getJFTimeZone();
            if (!basePeriod.getJFTimeZone().equals(timeZone)
                    && Period.isTimeZoneValid(basePeriod.getUnit(), basePeriod.getNumOfUnits(), timeZone)) {
                basePeriod = Period.createCustomPeriod(basePeriod.getUnit(), basePeriod.getNumOfUnits(), timeZone);
            }
        }
        return basePeriod;
    }

    /**
     * Loads and assigns every indicator input, and returns the input length, or Integer.MIN_VALUE
     * as soon as any input's data is unavailable.
     */
    private int setInputParams(int lookback, int lookforward) throws JFException, DataCacheException {
        int inputLength = Integer.MIN_VALUE;
        IndicatorInfo indicatorInfo = indicator.getIndicatorInfo();
        timeData.clear();

        for (int i = 0, j = indicatorInfo.getNumberOfInputs(); i < j; i++) {
            InputParameterInfo info = indicator.getInputParameterInfo(i);

            // On non-time, non-tick feeds the inputs must follow the feed, so an input that fixes
            // its own instrument, period or side is rejected.
            if (feedDescriptor != null
                    && feedDescriptor.getDataType() != DataType.TIME_PERIOD_AGGREGATION
                    && feedDescriptor.getDataType() != DataType.TICKS
                    && (info.getInstrument() != null || info.getPeriod() != null || info.getOfferSide() != null)) {
                throw new JFException("Indicator [" + indicatorName + "] cannot be calculated for data type " + feedDescriptor.getDataType());
            }

            // Each field falls back to the request when the input leaves it null; offerSides and
            // appliedPrices are read at the input's own index.
            Instrument inputInstrument = info.getInstrument() == null ? instrument : info.getInstrument();
            Period inputPeriod = info.getPeriod() == null ? period : info.getPeriod();
            OfferSide inputSide = info.getOfferSide() == null ? offerSides[i] : info.getOfferSide();
            IIndicators.AppliedPrice appliedPrice = info.getType() == InputParameterInfo.Type.DOUBLE ? appliedPrices[i] : null;
            Filter inputFilter = info.getFilter() == null ? filter : info.getFilter();

            Object inputData = setupInputData(inputInstrument, inputPeriod, inputSide, appliedPrice, info.getType(), inputFilter, lookback, lookforward);
            if (inputData == null) {
                return Integer.MIN_VALUE;
            }

            // Only inputs on the request's own instrument and period define the length, and the
            // last such input wins. PRICE data is five rows, so row 0's length is used.
            if (info.getInstrument() == null && info.getPeriod() == null) {
                if (info.getType() == InputParameterInfo.Type.PRICE) {
                    inputLength = ((double[][]) inputData)[0].length;
                } else if (info.getType() == InputParameterInfo.Type.DOUBLE) {
                    inputLength = ((double[]) inputData).length;
                } else if (info.getType() == InputParameterInfo.Type.BAR) {
                    inputLength = ((IBar[]) inputData).length;
                }
            }

            try {
                indicator.setInputParameter(i, inputData);
            } catch (Throwable t) {
                LOGGER.error(t.getMessage(), t);
                String error = StrategyWrapper.representError(indicator, t);
                String msg = IndicatorMessages.getIndicatorErrorMsg(error);
                NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, t, true);
                throw new JFException(t);
            }
        }
        // No input set the length: zero inputs give 0, and otherwise request-period bars are
        // loaded only to measure the length.
        if (inputLength == Integer.MIN_VALUE) {
            if (indicatorInfo.getNumberOfInputs() == 0) {
                inputLength = 0;
            } else {
                Object inputData = setupInputData(lookback, lookforward);
                inputLength = ((IBar[]) inputData).length;
            }
        }

        return inputLength;
    }

    /**
     * Sets provided optional parameters or sets default value if parameters are missing.
     */
    void setOptParams(Object optParams[]) throws JFException {
        IndicatorInfo indicatorInfo = indicator.getIndicatorInfo();

        // optParams must be non-null whenever the indicator has optional inputs;
        // checkOptionalParameters reports that case as a JFException.
        for (int i = 0, j = indicatorInfo.getNumberOfOptionalInputs(); i < j; i++) {
            Object value;

            if (i < optParams.length) {
                value = optParams[i];
            } else {
                value = indicator.getOptInputParameterInfo(i)
                        .getDescription().getOptInputDefaultValue();
            }

            try {
                indicator.setOptInputParameter(i, value);
            } catch (Throwable t) {
                LOGGER.error(t.getMessage(), t);
                String error = StrategyWrapper.representError(indicator, t);
                String msg = IndicatorMessages.getIndicatorErrorMsg(error);
                NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, t, true);
                throw new JFException(t);
            }
        }
   }

    /**
     * @param outputsLength number of elements in output arrays
     */
    private void setOutputParams(Object[] outputs, int outputsLength) throws JFException {
        // Allocates one array per output, typed by the output's declared type and sized
        // outputsLength. The same reference is both handed to the indicator and kept in outputs,
        // so the values it writes can be read back.
        IndicatorInfo indicatorInfo = indicator.getIndicatorInfo();

        for (int i = 0, j = indicatorInfo.getNumberOfOutputs(); i < j; i++) {
            OutputParameterInfo info = indicator.getOutputParameterInfo(i);
            switch (info.getType()) {
                case DOUBLE: {
                    double doubles[] = new double[outputsLength];
                    outputs[i] = doubles;
                    try {
                        indicator.setOutputParameter(i, doubles);
                    } catch (Throwable t) {
                        LOGGER.error(t.getMessage(), t);
                        String error = StrategyWrapper.representError(indicator, t);
                        String msg = IndicatorMessages.getIndicatorErrorMsg(error);
                        NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, t, true);
                        throw new JFException(t);
                    }
                    break;
                }
                case INT: {
                    int ints[] = new int[outputsLength];
                    outputs[i] = ints;
                    try {
                        indicator.setOutputParameter(i, ints);
                    } catch (Throwable t) {
                        LOGGER.error(t.getMessage(), t);
                        String error = StrategyWrapper.representError(indicator, t);
                        String msg = IndicatorMessages.getIndicatorErrorMsg(error);
                        NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, t, true);
                        throw new JFException(t);
                    }
                    break;
                }
                case OBJECT: {
                    Object objects[] = new Object[outputsLength];
                    outputs[i] = objects;
                    try {
                        indicator.setOutputParameter(i, objects);
                    } catch (Throwable t) {
                        LOGGER.error(t.getMessage(), t);
                        String error = StrategyWrapper.representError(indicator, t);
                        String msg = IndicatorMessages.getIndicatorErrorMsg(error);
                        NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, t, true);
                        throw new JFException(t);
                    }
                    break;
                }
                case CANDLE: {
                    IBar candles[] = new IBar[outputsLength];
                    outputs[i] = candles;
                    try {
                        indicator.setOutputParameter(i, candles);
                    } catch (Throwable t) {
                        LOGGER.error(t.getMessage(), t);
                        String error = StrategyWrapper.representError(indicator, t);
                        String msg = IndicatorMessages.getIndicatorErrorMsg(error);
                        NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, t, true);
                        throw new JFException(t);
                    }
                }
            }
        }
    }

    /**
     * Calls indicator to calculate data.
     * @param dataSize includes lookback values
     * @return result object
     */
    private IndicatorResult callIndicator(int startIndex, int dataSize) throws JFException {
        try {
            // The end index is inclusive: startIndex 19 with dataSize 44 asks for indices 19 to
            // 62.
            IndicatorResult result = indicator.calculate(startIndex, startIndex + dataSize - 1);

            // A null result is treated as zero elements, which then fails the count check in
            // validateIndicatorResult unless no values were expected.
            if(result == null) {
                result = new IndicatorResult(0, 0, 0);
            }

            return result;
        } catch (TaLibException e) {
            Throwable t = e.getCause();
            LOGGER.error(t.getMessage(), t);
            String error = StrategyWrapper.representError(indicator, t);
            String msg = IndicatorMessages.getIndicatorErrorMsg(error);
            NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, t, true);
            throw new JFException(t);
        } catch (Throwable t) {
            LOGGER.error(t.getMessage(), t);
            String error = StrategyWrapper.representError(indicator, t);
            String msg = IndicatorMessages.getIndicatorErrorMsg(error);
            NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, t, true);
            throw new JFException(t);
        }
    }

    /**
     * Validates returned index values.
     */
    private void validateIndicatorResult(IndicatorResult result, int inputLength, int outputsLength,
            int lookback, int lookforward) throws JFException {
        IndicatorInfo indicatorInfo = indicator.getIndicatorInfo();

        // An unset last index is filled in as the final input index, but only when there is no
        // lookforward; with a lookforward it cannot be assumed and is an error.
        if (result.getLastValueIndex() == Integer.MIN_VALUE
                && result.getNumberOfElements() != 0) {
            if (lookforward != 0) {
                String error = IndicatorMessages.getIndexNotSetMsg(indicatorInfo.getName());

                LOGGER.error(error);
                String msg = IndicatorMessages.getIndicatorErrorMsg(error);
                NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, true);

                throw new JFException(error);
            } else {
                result.setLastValueIndex(inputLength - 1);
            }
        }

        // The lookback passed in is the actual lookback. Example: 120 inputs, lookback 14 and
        // lookforward 0 need at least 106 values, counted both by the index span and by the
        // element count.
        if (result.getLastValueIndex() + 1 - result.getFirstValueIndex() < inputLength - lookback - lookforward
                || result.getNumberOfElements() < inputLength - lookback - lookforward) {
             String error = IndicatorMessages.getLackOfValuesMsg(indicator.getIndicatorInfo().getName());

             LOGGER.error(error);
             String msg = IndicatorMessages.getIndicatorErrorMsg(error);
             NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, true);
             throw new JFException(error);
        }

        // More elements than allocated slots cannot fit the output arrays, so that case is
        // reported with the full index details.
        if (result.getNumberOfElements() > outputsLength) {
            String error = IndicatorMessages.getTooManyOutputs(
                    indicator.getIndicatorInfo().getName(),
                    outputsLength, result, inputLength, lookback, lookforward);

            LOGGER.error(error);
            String msg = IndicatorMessages.getIndicatorErrorMsg(error);
            NotificationUtilsProvider.getNotificationUtils().postErrorMessage(msg, true);
            throw new JFException(error);
        }
    }

    /**
     * Returns new calculation result array with default initialization values
     */
    Object[] getEmptyIndicatorCalcResult() {
        // One scalar placeholder per output: NaN for DOUBLE, Integer.MIN_VALUE for INT and null
        // for OBJECT and CANDLE.
        IndicatorInfo indicatorInfo = indicator.getIndicatorInfo();
        Object[] ret = new Object[indicatorInfo.getNumberOfOutputs()];
        for(int k = 0, l = indicatorInfo.getNumberOfOutputs(); k < l; k++) {
            OutputParameterInfo outInfo = indicator.getOutputParameterInfo(k);
            switch (outInfo.getType()) {
                case DOUBLE:
                    ret[k] = Double.NaN;
                    break;
                case INT:
                    ret[k] = Integer.MIN_VALUE;
                    break;
                case OBJECT:
                    ret[k] = null;
                    break;
                case CANDLE:
                    ret[k] = null;
                    break;
            }
        }
        return ret;
    }

    /**
     * Returns default calculation result array with zero length arrays
     */
    Object[] getEmptyIndicatorCalcResultArray() {
        // Same shape as a real result but with zero-length arrays of each output's declared type.
        Object[] ret = new Object[indicator.getIndicatorInfo().getNumberOfOutputs()];
        for(int i = 0, j = indicator.getIndicatorInfo().getNumberOfOutputs(); i < j; i++) {
            OutputParameterInfo info = indicator.getOutputParameterInfo(i);
            switch (info.getType()) {
                case DOUBLE:
                    ret[i] = new double[0];
                    break;
                case INT:
                    ret[i] = new int[0];
                    break;
                case OBJECT:
                    ret[i] = new Object[0];
                    break;
                case CANDLE:
                    ret[i] = new IBar[0];
                    break;
            }
        }
        return ret;
    }

    /**
     * Transforms received bars to double/price/bar array depending on {@link InputParameterInfo#getType()}.
     */
    <B extends IBar> Object barsToReal(List<B> bars, InputParameterInfo.Type inputType,
            IIndicators.AppliedPrice appliedPrice) throws JFException {
        int i = 0;
        switch (inputType) {
            case DOUBLE:
                double retDouble[]= new double[bars.size()];
                for (IBar bar : bars) {
                    retDouble[i] = barToReal(bar, appliedPrice);
                    i++;
                }
                return retDouble;
            case PRICE:
                // Row order is open, close, high, low, volume; setInputParams reads row 0 for the
                // length.
                double retPrice[][] = new double[5][bars.size()];
                for (IBar bar : bars) {
                    retPrice[0][i] = barToReal(bar, IIndicators.AppliedPrice.OPEN);
                    retPrice[1][i] = barToReal(bar, IIndicators.AppliedPrice.CLOSE);
                    retPrice[2][i] = barToReal(bar, IIndicators.AppliedPrice.HIGH);
                    retPrice[3][i] = barToReal(bar, IIndicators.AppliedPrice.LOW);
                    retPrice[4][i] = barToReal(bar, IIndicators.AppliedPrice.VOLUME);
                    i++;
                }
                return retPrice;
            case BAR:
                return bars.toArray(new IBar[bars.size()]);
            default:
                throw new RuntimeException("Unexpected input type [" + inputType + "]");
        }
    }

    /**
     * Example with high 10, low 6 and close 9: median 8, typical 25/3 (about 8.333) and weighted
     * close (10+6+9+9)/4 = 8.5, since the close counts twice.
     */
    private double barToReal(IBar bar, IIndicators.AppliedPrice appliedPrice) throws JFException {
        switch (appliedPrice) {
            case CLOSE:
                return bar.getClose();
            case HIGH:
                return bar.getHigh();
            case LOW:
                return bar.getLow();
            case MEDIAN_PRICE:
                return (bar.getHigh() + bar.getLow()) / 2.0;
            case OPEN:
                return bar.getOpen();
            case TYPICAL_PRICE:
                return (bar.getHigh() + bar.getLow() + bar.getClose()) / 3.0;
            case WEIGHTED_CLOSE:
                return (bar.getHigh() + bar.getLow() + bar.getClose() + bar.getClose()) / 4.0;
            case TIMESTAMP:
                // TIMESTAMP returns the bar time in milliseconds as a double.
                return bar.getTime();
            case VOLUME:
                return bar.getVolume();
            default:
                throw new JFException("Parameter should not be ASK, BID, ASK_VOLUME or BID_VOLUME for bars");
        }
    }

    void checkNotTick(Period period) throws JFException {
        if (period.isTickBasedPeriod()) {
            throw new JFException("Functions with shift parameter doesn't support ticks");
        }
    }

    void checkSide(Period period, OfferSide[] side) throws JFException {
        // Tick-based periods skip the side checks entirely.
        if (period.isTickBasedPeriod()) {
            return;
        }

        checkSide(side);
    }

    void checkSide(OfferSide[] side) throws JFException {
        if (side == null) {
            throw new JFException("Side parameter cannot be null");
        }
        // Each element must be non-null as well as the array itself.
        for (OfferSide offerSide : side) {
            if (offerSide == null) {
                throw new JFException("Side parameter cannot be null");
            }
        }

        int numberOfInputs = indicator.getIndicatorInfo().getNumberOfInputs();
        // More sides than inputs are accepted; fewer fail, since setInputParams reads offerSides
        // at each input index.
        if (numberOfInputs > side.length) {
            String errorMessage = String.format("Number of offerSide values is %s, expected %s",
                                        side.length, numberOfInputs);
            throw new JFException(errorMessage);
        }
    }

    void checkBasePeriod(DataType dataType, Period period, Period basePeriod) throws JFException {
        if (basePeriod != null) {
            // A null base period is always accepted; otherwise it must be one of the periods
            // listed for this data type and period.
            List<Period> basePeriods = IndicatorHelper.getBasePeriods(dataType, period);
            if (!basePeriods.contains(basePeriod)) {
                throw new JFException("Base period [" + basePeriod + "] can not be used for data type [" + dataType + "] and period [" + period + "] (use one of " + basePeriods + ")");
            }
        }
    }

    void checkShiftPositive(int shift) throws JFException {
        // Zero is allowed; only negative shifts fail.
        if (shift < 0) {
            throw new JFException("Shift parameter must not be negative");
        }
    }

    void checkPeriodCompatibility(Period childPeriod) throws JFException {
        // Example: an hourly request with a thirty-minute child period fails, because the
        // request's interval is longer.
        if (period.getInterval() > childPeriod.getInterval()) {
            throw new JFException("Indicator [" + indicator.getIndicatorInfo().getName() + "] cannot be run with periods longer than " + childPeriod);
        }
    }

    void checkOptionalParameters(Object optParams[]) throws JFException {
        int numberOfOptionalInputs = indicator.getIndicatorInfo().getNumberOfOptionalInputs();
        // A null array is fine only when the indicator declares no optional inputs.
        if (numberOfOptionalInputs > 0 && optParams == null) {
            throw new JFException("Optional parameters cannot be null");
        }
    }

    /**
     * Validates indicator specific input parameter values.
     * @throws JFException if validation fails.
     */
    abstract void validateParameters() throws JFException;

    /**
     * Returns requested time range start.
     * @return time value or Long.MIN_VALUE if requested time period can't be determined.
     */
    abstract long getRequestedTimeFrom() throws JFException;

    /**
     * Setups input parameters to calculate indicator.
     * @return input data including lookback and lookforward values, or null if data is not available.
     */
    abstract Object setupInputData(Instrument instrument, Period period, OfferSide offerSide,
            IIndicators.AppliedPrice appliedPrice, InputParameterInfo.Type inputType, Filter filter, int lookback, int lookforward)
            throws JFException, DataCacheException;

    /**
     * Setups input bars to calculate indicator.
     * @param lookback extra data length which is calculated by indicator.
     * @param lookforward indicates the values which need to be shifted from the right side of the data.
     * @return array of bars with indicator requested period.
     */
    abstract Object setupInputData(int lookback, int lookforward) throws JFException, DataCacheException;

    /**
     * Checks if input length is correct.
     * @return null or empty string if correct and fail reason otherwise.
     */
    abstract String validateInputLength(int inputLength, int lookback, int lookforward);

    /**
     * Packs/slices output array depending on history type (real or live).
     */
    abstract Object[] setupResult(IndicatorResult result, Object outputs[],
            int inputLength, int lookback, int lookforward) throws JFException;

   /**
    * Creates empty result when indicator input data is insufficient for the calculation.
    */
    abstract Object[] createEmptyResult();

    /**
     * Calculates SAR indicator, which is not periodic and therefore needs a separate calculation.
     */
    abstract Object[] calculateSAR() throws JFException;

    /**
     * Returns number of candles between two time instants.
     */
    int getCandlesCountBetween(long from, long to) throws JFException {
        final int candlesCount;
        // Tick-based periods have no fixed candle length, so they are counted in one-second
        // candles.
        if (!period.isTickBasedPeriod()) {
            candlesCount = DataCacheUtils.getCandlesCountBetweenFast(period, from, to);
        } else {
            candlesCount = DataCacheUtils.getCandlesCountBetweenFast(Period.ONE_SEC, from, to);
        }
        return candlesCount;
    }

    /**
     * Built from the same request fields that equals compares, so equal requests land in the same
     * values cache bucket. The indicator, timeData and cacheResult are left out.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + Objects.hashCode(this.feedDescriptor);
        hash = 29 * hash + Objects.hashCode(this.instrument);
        hash = 29 * hash + Objects.hashCode(this.period);
        hash = 29 * hash + Arrays.deepHashCode(this.offerSides);
        hash = 29 * hash + Objects.hashCode(this.basePeriod);
        hash = 29 * hash + Objects.hashCode(this.indicatorName);
        hash = 29 * hash + Arrays.deepHashCode(this.appliedPrices);
        hash = 29 * hash + Arrays.deepHashCode(this.optParams);
        hash = 29 * hash + Objects.hashCode(this.filter);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class equality keeps different subclasses with identical parameters from sharing a
        // cache entry.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final IndicatorCalc other = (IndicatorCalc) obj;
        if (!Objects.equals(this.feedDescriptor, other.feedDescriptor)) {
            return false;
        }
        if (this.instrument != other.instrument) {
            return false;
        }
        if (!Objects.equals(this.period, other.period)) {
            return false;
        }
        if (!Arrays.deepEquals(this.offerSides, other.offerSides)) {
            return false;
        }
        if (!Objects.equals(this.basePeriod, other.basePeriod)) {
            return false;
        }
        if (!Objects.equals(this.indicatorName, other.indicatorName)) {
            return false;
        }
        if (!Arrays.deepEquals(this.appliedPrices, other.appliedPrices)) {
            return false;
        }
        if (!Arrays.deepEquals(this.optParams, other.optParams)) {
            return false;
        }
        if (this.filter != other.filter) {
            return false;
        }
        return true;
    }

    /**
     * Used in the insufficient-data warning. Fields that are null are omitted, and the arrays are
     * printed element by element.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(getClass().getSimpleName());
        str.append(" [");
        str.append("indicatorName=").append(indicatorName);
        if (feedDescriptor != null) {
            str.append(", feedDescriptor=").append(feedDescriptor);
        }
        if (instrument != null) {
            str.append(", instrument=").append(instrument);
        }
        if (period != null) {
            str.append(", period=").append(period);
        }
        if (offerSides != null) {
            str.append(", offerSides=").append(Arrays.toString(offerSides));
        }
        if (basePeriod != null) {
            str.append(", basePeriod=").append(basePeriod);
        }
        if (appliedPrices != null) {
            str.append(", appliedPrices=").append(Arrays.toString(appliedPrices));
        }
        if (optParams != null) {
            str.append(", optParams=").append(Arrays.toString(optParams));
        }
        if (filter != null) {
            str.append(", filter=").append(filter);
        }
        str.append("]");
        return str.toString();
    }
}
