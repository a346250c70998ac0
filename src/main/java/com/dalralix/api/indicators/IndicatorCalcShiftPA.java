/*
 * Calculates an indicator value at one bar, picked by its shift, on price-aggregated feeds: range
 * bars, point and figure, tick bars, renko, line break and kagi. For each input, loadBarsByShift
 * finds the bar at shift minus lookforward. It then fetches a window of lookback + lookforward + 1
 * bars ending at that bar's time. The bars are turned into arrays by barsToReal, and the first
 * input to load fills timeData. After the indicator runs, setupResult keeps only the last value of
 * each output. The shift also takes part in equals, hashCode and toString, so calculations that
 * differ only in shift are kept apart.
 */
package com.dalralix.api.indicators;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.IIndicators;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.impl.History;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;

import java.util.ArrayList;
import java.util.List;

class IndicatorCalcShiftPA extends IndicatorCalcPA {
    
    /**
     * The bar position passed, less any lookforward, as the shift argument to the history lookups;
     * validated by checkShiftPositive.
     */
    private final int shift;
    
    
    IndicatorCalcShiftPA(
        History history, 
        IndicatorCache indicatorCache, 
        Indicators indicators, 
        String indicatorName, 
        IFeedDescriptor feedDescriptor, 
        OfferSide[] offerSides, 
        Period basePeriod, 
        IIndicators.AppliedPrice[] appliedPrices, 
        Object[] optParams, 
        int shift
    ) {
        super(
            history, 
            indicatorCache, 
            indicators, 
            indicatorName, 
            feedDescriptor, 
            offerSides, 
            basePeriod, 
            appliedPrices, 
            optParams
        );
        this.shift = shift;
    }
    
    
    /**
     * Checks run before any data is loaded, so an invalid shift or side fails with a JFException
     * instead of giving an empty load.
     */
    @Override
    protected void validateParameters() throws JFException {
        checkSide(offerSides);
        checkBasePeriod(feedDescriptor.getDataType(), period, basePeriod);
        checkShiftPositive(shift);
        checkOptionalParameters(optParams);
    }
    
    /**
     * Loads only the target bar, with no lookback or lookforward, and reports its start time. If
     * no bar exists at the shift, it returns Long.MIN_VALUE.
     */
    @Override
    protected long getRequestedTimeFrom() throws JFException {
        List<IBar> bars = loadBarsByShift(feedDescriptor, shift, 0, 0);
        long requestedBarStartTime = bars != null && bars.size() > 0 ? bars.get(0).getTime() : Long.MIN_VALUE;
        return requestedBarStartTime;
    }

    /**
     * Default input is the BID side with the BAR input type and no applied price. The full
     * overload below then applies this side to the feed.
     */
    @Override
    protected Object setupInputData(int lookback, int lookforward) throws JFException, DataCacheException {
        return setupInputData(
            instrument,
            period,
            OfferSide.BID,
            null,
            InputParameterInfo.Type.BAR,
            filter,
            lookback,
            lookforward
        );
    }

    @Override
    protected Object setupInputData(
        Instrument inputInstrument,
        Period inputPeriod,
        OfferSide inputOfferSide,
        IIndicators.AppliedPrice appliedPrice,
        InputParameterInfo.Type inputType,
        Filter filter,
        int lookback,
        int lookforward
    ) throws JFException, DataCacheException {
        // The requested side is set on a new descriptor built from the field rather than on the
        // field itself, so each input can use its own side.
        IFeedDescriptor fd = new FeedDescriptor(feedDescriptor);
        fd.setOfferSide(inputOfferSide);
        List<IBar> sourceBars = loadBarsByShift(fd, shift, lookback, lookforward);
        if (sourceBars == null || sourceBars.isEmpty()) {
            return null;
        }
        Object inputData = barsToReal(sourceBars, inputType, appliedPrice);
        // Only the first input that loads fills timeData. Later inputs with other sides or prices
        // reuse those bar times, which assumes every input covers the same window.
        if (timeData.isEmpty()) {
            timeData.addAll(sourceBars);
        }
        return inputData;
    }
    
    /**
     * Returns the bars from the oldest lookback bar up to lookforward bars after the target, or
     * null when no bar is found or the window would reach past shift 0.
     */
    private List<IBar> loadBarsByShift(IFeedDescriptor feedDescriptor, int shift, int lookback, int lookforward) throws JFException {
        // Looking forward more bars than the shift would need a bar newer than shift 0. For
        // example, shift 1 with lookforward 2 returns null.
        if (lookforward > shift) {
            return null;
        }
        
        // The newest bar the window needs. For example, shift 5 with lookforward 2 gives
        // finalShift 3, which is two bars newer than the target.
        int finalShift = shift - lookforward;
        
        IBar shiftedBar = null;
        
        // The inherited flag is cleared on every load, before any history request is made.
        cacheResult = false;
        
        // Each supported data type builds its own feed descriptor from the fields that type uses,
        // and asks history for the single bar at finalShift.
        if (DataType.PRICE_RANGE_AGGREGATION.equals(feedDescriptor.getDataType())) {
            IRangeBar rangeBar = history.getRangeBar(
                new RangeBarFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getPriceRange(), feedDescriptor.getOfferSide(), feedDescriptor.getPeriod(), feedDescriptor.getDataInterpolationDescriptor()), 
                finalShift,
                new PercentLoadingProgressListenerImpl()
            );
            shiftedBar = rangeBar;
        } else if (DataType.POINT_AND_FIGURE.equals(feedDescriptor.getDataType())) {
            IPointAndFigure pnf = history.getPointAndFigure(
                new PointAndFigureFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getPriceRange(), feedDescriptor.getReversalAmount(), feedDescriptor.getOfferSide(), feedDescriptor.getTimeSession(), feedDescriptor.getCalculationMethod(), feedDescriptor.getPeriod()),
                finalShift,
                new PercentLoadingProgressListenerImpl()
            );
            shiftedBar = pnf;
        } else if (DataType.TICK_BAR.equals(feedDescriptor.getDataType())) {
            ITickBar tickBar = history.getTickBar(
                new TickBarFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getTickBarSize(), feedDescriptor.getOfferSide(), feedDescriptor.getPeriod()), 
                finalShift,
                new PercentLoadingProgressListenerImpl()
            );
            
            // no bar found for shift 0: fall back to the instrument/side/size lookup
            if (tickBar == null && finalShift == 0) {
                tickBar = history.getTickBar(
                    feedDescriptor.getInstrument(),
                    feedDescriptor.getOfferSide(),
                    feedDescriptor.getTickBarSize(),
                    1
                );
            }
            
            shiftedBar = tickBar;
        } else if (DataType.RENKO.equals(feedDescriptor.getDataType())) {
            IRenkoBar renkoBar = history.getRenkoBar(
                new RenkoFeedDescriptor(
                    feedDescriptor.getInstrument(),
                    feedDescriptor.getPriceRange(),
                    feedDescriptor.getOfferSide(),
                    feedDescriptor.getTimeSession(),
                    feedDescriptor.getCreationPoint(),
                    feedDescriptor.getPeriod(),
                    feedDescriptor.getRenkoType()
                ), 
                finalShift,
                new PercentLoadingProgressListenerImpl()
            );
            
            shiftedBar = renkoBar;
        } else if (DataType.LINE_BREAK.equals(feedDescriptor.getDataType())) {
            ILineBreak lineBreakBar = history.getNLineBreakBar(
                new LineBreakFeedDescriptor(
                    feedDescriptor.getInstrument(),
                    feedDescriptor.getOfferSide(),
                    feedDescriptor.getTimeSession(),
                    feedDescriptor.getCreationPoint(),
                    feedDescriptor.getLineBreakLookback(),
                    feedDescriptor.getPeriod()
                ), 
                finalShift,
                new PercentLoadingProgressListenerImpl()
            );
            
            shiftedBar = lineBreakBar;
        } else if (DataType.KAGI.equals(feedDescriptor.getDataType())) {
            IKagi kagi = history.getKagi(
                new KagiFeedDescriptor(
                    feedDescriptor.getInstrument(),
                    feedDescriptor.getOfferSide(),
                    feedDescriptor.getPriceRange(),
                    feedDescriptor.getTimeSession(),
                    feedDescriptor.getCreationPoint(),
                    feedDescriptor.getPeriod()
                ), 
                finalShift,
                new PercentLoadingProgressListenerImpl()
            );
            
            shiftedBar = kagi;
        } else {
            // Any other data type is rejected here, which is why the window branch below needs no
            // else.
            throw new JFException("Unsupported data type [" + feedDescriptor.getDataType() + "]");
        }
        
        // If history has no bar at finalShift, there is nothing to build a window on.
        if (shiftedBar == null) {
            return null;
        }
        
        List<IBar> result = new ArrayList<IBar>();
        
        // With no lookback or lookforward, the single bar already fetched is the whole input.
        if (lookback + lookforward <= 0) {
            result.add(shiftedBar);
        } else {
            long time = shiftedBar.getTime();
            // For lookback 10 and lookforward 2 this requests 13 bars ending at the time of the
            // shift-3 bar (for shift 5). That covers shifts 3 through 15: two newer bars, the
            // target at shift 5, and ten older bars.
            int beforeCount = lookback + lookforward + 1;
            // This repeats the first dispatch, using the same descriptor per type, but asks for
            // beforeCount bars up to the shifted bar's time and zero bars after it.
            if (DataType.PRICE_RANGE_AGGREGATION.equals(feedDescriptor.getDataType())) {
                List<IRangeBar> bars = history.getRangeBars(
                    new RangeBarFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getPriceRange(), feedDescriptor.getOfferSide(), feedDescriptor.getPeriod(), feedDescriptor.getDataInterpolationDescriptor()), 
                    beforeCount, 
                    time, 
                    0, 
                    new PercentLoadingProgressListenerImpl()
                );
                result.addAll(bars);
            } else if (DataType.POINT_AND_FIGURE.equals(feedDescriptor.getDataType())) {
                List<IPointAndFigure> bars = history.getPointAndFigures(
                    new PointAndFigureFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getPriceRange(), feedDescriptor.getReversalAmount(), feedDescriptor.getOfferSide(), feedDescriptor.getTimeSession(), feedDescriptor.getCalculationMethod(), feedDescriptor.getPeriod()),
                    beforeCount,
                    time,
                    0,
                    new PercentLoadingProgressListenerImpl()
                );
                result.addAll(bars);
            } else if (DataType.TICK_BAR.equals(feedDescriptor.getDataType())) {
                List<ITickBar> bars = history.getTickBars(
                    new TickBarFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getTickBarSize(), feedDescriptor.getOfferSide(), feedDescriptor.getPeriod()), 
                    beforeCount, 
                    time, 
                    0, 
                    new PercentLoadingProgressListenerImpl()
                );
                result.addAll(bars);
            } else if (DataType.RENKO.equals(feedDescriptor.getDataType())) {
                List<IRenkoBar> bars = history.getRenkoBars(
                    new RenkoFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getPriceRange(), feedDescriptor.getOfferSide(), feedDescriptor.getTimeSession(), feedDescriptor.getCreationPoint(), feedDescriptor.getPeriod(), feedDescriptor.getRenkoType()),
                    beforeCount, 
                    time, 
                    0, 
                    new PercentLoadingProgressListenerImpl()
                );
                result.addAll(bars);
            } else if (DataType.LINE_BREAK.equals(feedDescriptor.getDataType())) {
                List<ILineBreak> bars = history.getNLineBreak(
                    new LineBreakFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getOfferSide(), feedDescriptor.getTimeSession(), feedDescriptor.getCreationPoint(), feedDescriptor.getLineBreakLookback(), feedDescriptor.getPeriod()),
                    beforeCount, 
                    time, 
                    0, 
                    new PercentLoadingProgressListenerImpl()
                );
                result.addAll(bars);
            } else if (DataType.KAGI.equals(feedDescriptor.getDataType())) {
                List<IKagi> bars = history.getKagi(
                    new KagiFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getOfferSide(), feedDescriptor.getPriceRange(), feedDescriptor.getTimeSession(), feedDescriptor.getCreationPoint(), feedDescriptor.getPeriod()),
                    beforeCount, 
                    time, 
                    0, 
                    new PercentLoadingProgressListenerImpl()
                );
                result.addAll(bars);
            }
        }
        
        // An empty list from history is reported as null, the same as a missing bar, so callers
        // only need to check for null.
        return result.isEmpty() ? null : result;
    }
    
    
    /**
     * The input must hold more bars than lookback + lookforward. With lookback 10 and lookforward
     * 2, at least 13 bars are needed, which matches beforeCount in loadBarsByShift.
     */
    @Override
    protected String validateInputLength(int inputLength, int indicatorLookback, int lookforward) {
        if (inputLength <= indicatorLookback + lookforward) {
            return String.format("Input length [%d] <= Lookback [%d] + Lookforward [%d]", inputLength, indicatorLookback, lookforward);
        }
        return null;
    }
    
    /**
     * The output holds one value per indicator output. That value is the element at index
     * getNumberOfElements() - 1, the last one the indicator produced, which matches the target bar
     * at the end of the window. Output types not listed in the switch leave a null entry.
     */
    @Override
    protected Object[] setupResult(IndicatorResult result, Object[] outputs, int inputLength, int actualLookback, int lookforward) throws JFException {
        Object[] ret = new Object[indicator.getIndicatorInfo().getNumberOfOutputs()];
        
        int j = indicator.getIndicatorInfo().getNumberOfOutputs();
        
        for (int i = 0; i < j; i++) {
            OutputParameterInfo info = indicator.getOutputParameterInfo(i);
            // The check sits inside the loop, so it only fires when the indicator has at least one
            // output.
            if (result.getNumberOfElements() == 0) {
                throw new JFException("Indicator didn't return any value");
            }
            
            switch (info.getType()) {
            case DOUBLE:
                double []doubles = (double [])outputs[i];
                // For example, if the result holds 3 elements, index 2 is read from this output's
                // array.
                ret[i] = Double.valueOf(doubles[result.getNumberOfElements() - 1]);
                break;
            case INT:
                int []ints = (int[])outputs[i];
                ret[i] = Integer.valueOf(ints[result.getNumberOfElements() - 1]);
                break;
            case OBJECT:
                Object[] objects = (Object[])outputs[i];
                ret[i] = objects[result.getNumberOfElements() - 1];
                break;
            case CANDLE:
                IBar []candles = (IBar[])outputs[i];
                ret[i] = candles[result.getNumberOfElements() - 1];
                break;
            }
        }
        
        return ret;
    }

    /**
     * Delegates to the shared empty-result helper; no shift-specific data is added.
     */
    @Override
    protected Object[] createEmptyResult() {
        return getEmptyIndicatorCalcResult();
    }

    @Override
    public int hashCode() {
        // Shift is folded in with the same factor pattern as the parent hash, so objects equal
        // under equals also share a hash.
        int hash = super.hashCode();
        hash = 89 * hash + this.shift;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Shift is compared only after the parent's fields match. The cast is reached only when
        // super.equals has returned true.
        if (!super.equals(obj)) {
            return false;
        }
        final IndicatorCalcShiftPA other = (IndicatorCalcShiftPA) obj;
        if (this.shift != other.shift) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        // The parent string's last character is dropped and then re-added after the shift. For
        // example, a parent string ending in "[a=1]" becomes "[a=1, shift=5]".
        StringBuilder str = new StringBuilder(super.toString());
        
        str.delete(str.length() - 1, str.length()); // remove "]"
        str.append(", shift=").append(shift);
        str.append("]");
        
        return str.toString();
    }
    
}
