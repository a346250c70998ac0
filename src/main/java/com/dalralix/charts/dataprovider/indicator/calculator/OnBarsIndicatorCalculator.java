/*
 * Computes indicator values over a buffer of candle bars by supplying the hooks that
 * AbstractIndicatorCalculator needs. Each public entry point builds a new
 * OnCandlesCalculationDataBean that holds the formulas, the full bar buffer, its descriptor and
 * the time zone, then passes it to the inherited calculate method along with a bar range and a
 * last index. The overrides cut a slice out of the buffer, build price and double input arrays
 * that all formulas in the batch share, resolve each indicator input and build a feed descriptor.
 * A DOUBLE input that comes from a parent indicator blocks on that parent's Future before its
 * output is read.
 */
package com.dalralix.charts.dataprovider.indicator.calculator;

import com.dalralix.api.DataType;
import com.dalralix.api.IBar;
import com.dalralix.api.IIndicators.AppliedPrice;
import com.dalralix.api.ITimedData;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorContext;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.indicators.InputParameterInfo;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;

import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class OnBarsIndicatorCalculator extends AbstractIndicatorCalculator {
           
    public OnBarsIndicatorCalculator(boolean histTesterMode) {
        super(histTesterMode);
    }
    
    /**
     * Recalculates only the final bar: from, to and lastIndex are all bufferData.length - 1, so a
     * 100-bar buffer gives 99 for each, and an empty buffer gives -1.
     */
    public void calculateLastData(Collection<IndicatorData> formulasToRecalculate, TimedDataDescriptor bufferDataDescriptor, 
            JFTimeZone timeZone, CandleData[] bufferData, int maxDataUnitCount,
            CountDownLatch latch) {
        calculateIndicators(formulasToRecalculate, bufferData.length - 1, bufferData.length - 1, 
                bufferDataDescriptor, timeZone,
                bufferData, bufferData.length - 1, maxDataUnitCount, latch);
    }
    
    /**
     * Recalculates the whole buffer, from 0 to bufferData.length - 1, with the last bar as
     * lastIndex.
     */
    public void calculateIndicators(Collection<IndicatorData> formulasToRecalculate, TimedDataDescriptor bufferDataDescriptor, 
            JFTimeZone timeZone, CandleData[] bufferData, 
            int maxDataUnitCount, CountDownLatch latch) {
        calculateIndicators(formulasToRecalculate, 0, bufferData.length - 1, 
                bufferDataDescriptor, timeZone,
                bufferData, bufferData.length - 1, 
                maxDataUnitCount, latch);
    }
        
    /**
     * Recalculates an explicit range, with lastIndex fixed at the buffer's final element.
     */
    public void calculateIndicators(Collection<IndicatorData> formulasToRecalculate, int from, int to, 
            TimedDataDescriptor bufferDataDescriptor, JFTimeZone timeZone, CandleData[] bufferData, 
            int maxDataUnitCount, CountDownLatch latch) {
        calculateIndicators(formulasToRecalculate, from, to, 
                bufferDataDescriptor, timeZone, bufferData, bufferData.length - 1, 
                maxDataUnitCount, latch);
    }
    
    /**
     * Builds a new bean on every call, so nothing from one calculation carries into the next
     * through the bean; other state lives in the base calculator.
     */
    public void calculateIndicators(Collection<IndicatorData> formulasToRecalculate, int from, int to, 
            TimedDataDescriptor bufferDataDescriptor, JFTimeZone timeZone, CandleData[] bufferData, 
            int lastIndex, int maxDataUnitCount, CountDownLatch latch) {
        OnCandlesCalculationDataBean calcDataBean = new OnCandlesCalculationDataBean();
        calcDataBean.setFormulasToRecalculate(formulasToRecalculate);
        calcDataBean.setBufferData(bufferData);
        calcDataBean.setBufferDataDescriptor(bufferDataDescriptor);
        calcDataBean.setTimeZone(timeZone);
        calculate(from, to, formulasToRecalculate, lastIndex, maxDataUnitCount, calcDataBean, latch);
    }
    
    @Override
    protected void setupInputData(Collection<IndicatorData> formulasToRecalculate,
            AbstractIndicatorCalculator.CalculationDataBean calcDataBean, int takeFromBufferFrom, int takeFromBufferTo) {
        // The slice is stored before the inputs are prepared, because isCanCalculate, BAR inputs
        // and getTimeData all read calculationData rather than the full buffer.
        CandleData[] data = extractData(takeFromBufferFrom, takeFromBufferTo, 
                ((OnCandlesCalculationDataBean)calcDataBean).getBufferData());
        ((OnCandlesCalculationDataBean)calcDataBean).setCalculationData(data);
        prepareIndicatorInputData(formulasToRecalculate, calcDataBean, data); 
    }

    @Override
    protected void setupCalcDataLastInputTime(AbstractIndicatorCalculator.CalculationDataBean calcDataBean) {
        IBar[] data = ((OnCandlesCalculationDataBean)calcDataBean).getBufferData();
        int lastIndex = calcDataBean.getLastIndex();
        // Reads the bar at lastIndex in the full buffer, not in the slice, so lastIndex must be a
        // valid buffer position.
        long lastInputTime = data[lastIndex].getTime();
        calcDataBean.setCalcDataLastInputTime(lastInputTime);
    }  

    @Override
    protected boolean isCanCalculate(AbstractIndicatorCalculator.CalculationDataBean calcDataBean) {
        // Calculation proceeds only after setupInputData has stored a slice; until then
        // calculationData is null.
        boolean res = ((OnCandlesCalculationDataBean)calcDataBean).getCalculationData() != null;
        return res;
    }

    @Override
    protected Object getIndicatorInputData(AbstractIndicatorCalculator.CalculationDataBean calcDataBean, 
            IndicatorData formulaData, IIndicator indicator, InputParameterInfo inputParameterInfo, int inputIndex) {
        Object inputArray = null;
        // Input types other than PRICE, DOUBLE and BAR fall through and yield null.
        switch (inputParameterInfo.getType()) {
            case PRICE:
                if (calcDataBean.getPriceInput() != null) {
                    // Only slot 0 is read, because prepareIndicatorInputData fills only index 0 of
                    // the offer-side dimension.
                    inputArray = calcDataBean.getPriceInput()[0];
                }
                break;
            case DOUBLE:
                // A non-negative parent id means this input is another indicator's output; a
                // negative id means it is taken from the bars through the applied price.
                int indicatorId = formulaData.getIndicatorWrapper().getParentIndicatorIds()[inputIndex];
                int indicatorOutputIndex = formulaData.getIndicatorWrapper().getParentIndicatorOutputIndexes()[inputIndex];
                if (indicatorId >= 0) {
                    Future<Void> calculation = calculations.get(indicatorId);
                    if (calculation != null) {
                        // Keeps calling get until the parent Future reports done. Interruption and
                        // cancellation are swallowed and the wait is retried; a cancelled Future
                        // counts as done, so the loop then exits. An execution failure is logged,
                        // and the output is read anyway.
                        while(!calculation.isDone()) {
                            try {
                                calculation.get();
                            } catch (InterruptedException | CancellationException e) {
                            } catch (ExecutionException e) {
                                LOGGER.error(e.getMessage(), e);
                            }
                        }                    
                        // The third argument is true only when the formula has a single input.
                        inputArray = calcDataBean.getIndicatorOutput(indicatorId, indicatorOutputIndex, formulaData.getNumInputs() == 1);
                    }
                    // Also reached when no Future is registered for the parent id, since
                    // inputArray then stays null.
                    if (inputArray == null) {
                        LOGGER.warn("Parent indicator's [{}] calculated values are not found!", indicatorId);
                    }
                } else {
                    if (calcDataBean.getDoubleInput() != null) {
                        AppliedPrice appliedPrice = formulaData.getIndicatorWrapper().getAppliedPricesForCandles()[inputIndex];
                        // Selects the shared array cached under this input's applied price, so
                        // formulas that use the same applied price receive the same array.
                        inputArray = calcDataBean.getDoubleInput()[0][appliedPrice.ordinal()];
                    }
                }
                break;
            case BAR:
                // BAR inputs receive the candle slice itself, not a copy of the price values.
                inputArray = ((OnCandlesCalculationDataBean)calcDataBean).getCalculationData();
                break;
        }
        return inputArray;
    }

    @Override
    protected IFeedDescriptor createFeedDescriptor(IndicatorData formulaData, 
            AbstractIndicatorCalculator.CalculationDataBean calcDataBean) {
        IndicatorWrapper indicatorWrapper = formulaData.getIndicatorWrapper();
        IndicatorContext indicatorContext = indicatorWrapper.getIndicatorHolder().getIndicatorContext();
        IFeedDescriptor feedDescriptor;
        // An existing descriptor from the indicator context is reused and changed in place;
        // otherwise a new one is created.
        if (indicatorContext != null && indicatorContext.getFeedDescriptor() != null) {
            feedDescriptor = indicatorContext.getFeedDescriptor();
        } else {
            feedDescriptor = new FeedDescriptor();
        }
        // Every field is first copied from the buffer's descriptor, then the formula's own
        // instrument, period and offer side override it where they are set.
        feedDescriptor.setDataType(calcDataBean.getBufferDataDescriptor().getDataType());
        feedDescriptor.setInstrument(calcDataBean.getBufferDataDescriptor().getInstrument());
        feedDescriptor.setPeriod(calcDataBean.getBufferDataDescriptor().getPeriod());
        feedDescriptor.setOfferSide(calcDataBean.getBufferDataDescriptor().getOfferSide());
        feedDescriptor.setFilter(calcDataBean.getBufferDataDescriptor().getFilter());
        feedDescriptor.setPriceRange(calcDataBean.getBufferDataDescriptor().getPriceRange());
        feedDescriptor.setReversalAmount(calcDataBean.getBufferDataDescriptor().getReversalAmount());
        feedDescriptor.setTickBarSize(calcDataBean.getBufferDataDescriptor().getTickBarSize());
        feedDescriptor.setTimeSession(calcDataBean.getBufferDataDescriptor().getTimeSession());
        feedDescriptor.setCreationPoint(calcDataBean.getBufferDataDescriptor().getCreationPoint());
        feedDescriptor.setLineBreakLookback(calcDataBean.getBufferDataDescriptor().getLineBreakLookback());
        feedDescriptor.setRenkoType(calcDataBean.getBufferDataDescriptor().getRenkoType());
        feedDescriptor.setCalculationMethod(calcDataBean.getBufferDataDescriptor().getCalculationMethod());
        if (indicatorWrapper.getInstrument() != null) {
            feedDescriptor.setInstrument(indicatorWrapper.getInstrument());
        }
        if (indicatorWrapper.getPeriod() != null) {
            // The period is resolved with the bean's time zone, and a formula-specific period
            // always forces TIME_PERIOD_AGGREGATION, whatever the buffer's data type is.
            Period formulaPeriod = indicatorWrapper.getPeriod(calcDataBean.getTimeZone());
            feedDescriptor.setPeriod(formulaPeriod);
            feedDescriptor.setDataType(DataType.TIME_PERIOD_AGGREGATION);
        }
        if (indicatorWrapper.getOfferSide() != null) {
            feedDescriptor.setOfferSide(indicatorWrapper.getOfferSide());
        }
        return feedDescriptor;
    }

    /**
     * Fills the bean's shared input caches once per batch of formulas, so the same extraction is
     * not repeated for each formula.
     */
    protected void prepareIndicatorInputData(Collection<IndicatorData> formulasToRecalculate, 
            AbstractIndicatorCalculator.CalculationDataBean calcDataBean, CandleData[] data) {
        double[][][] priceInput = null;
        double[][][] doubleInput = null;
        for (IndicatorData formulaData : formulasToRecalculate) {
            IIndicator indicator = formulaData.getIndicatorWrapper().getIndicator();
            AppliedPrice[] appliedPrices = formulaData.getIndicatorWrapper().getAppliedPricesForCandles();

            int inputCount = indicator.getIndicatorInfo().getNumberOfInputs();

            for (int inputIndex = 0; inputIndex < inputCount; inputIndex++) {
                InputParameterInfo inputParameterInfo = indicator.getInputParameterInfo(inputIndex);
                // Inputs that cannot be served from the provided buffer are skipped here, and
                // their cache slots stay null.
                if (isCanUseProvidedBufferData(formulaData.getIndicatorWrapper(), inputParameterInfo, 
                        calcDataBean.getBufferDataDescriptor(), calcDataBean.getTimeZone())) {
                    switch (inputParameterInfo.getType()) {
                        case PRICE:
                            if (priceInput == null) {
                                // Sized by the number of offer sides, although only index 0 is
                                // ever filled.
                                priceInput = new double[OfferSide.values().length][][];
                            }
                            // The first PRICE input extracted is kept; later PRICE inputs reuse it
                            // even if their applied price differs.
                            if (priceInput[0] == null) {
                                priceInput[0] = (double[][])extractInputDataForIndicator(inputParameterInfo, 
                                        appliedPrices[inputIndex], data);
                            }
                            break;
                        case DOUBLE:
                            if (doubleInput == null) {
                                doubleInput = new double[OfferSide.values().length][AppliedPrice.values().length][];
                            }
                            // Cached per applied price, so each distinct applied price is
                            // extracted at most once per batch.
                            if (doubleInput[0][appliedPrices[inputIndex].ordinal()] == null) {
                                doubleInput[0][appliedPrices[inputIndex].ordinal()] = (double[])extractInputDataForIndicator(inputParameterInfo, 
                                        appliedPrices[inputIndex], data);
                            }
                            break;
                    }
                }
            }
        }
        // Both caches are written even when null, which replaces anything a previous call left in
        // the bean.
        calcDataBean.setPriceInput(priceInput);
        calcDataBean.setDoubleInput(doubleInput);        
    }
    
    @Override
    protected ITimedData[] getTimeData(AbstractIndicatorCalculator.CalculationDataBean calcDataBean) {
        // Time data is the slice, matching the range being calculated.
        ITimedData[] timeData = ((OnCandlesCalculationDataBean)calcDataBean).getCalculationData();
        return timeData;
    }

    /**
     * Holds two arrays: bufferData is the whole buffer that the time lookups index into, and
     * calculationData is the slice handed to indicators.
     */
    protected static class OnCandlesCalculationDataBean extends AbstractIndicatorCalculator.CalculationDataBean {
        private CandleData[] calculationData;
        private CandleData[] bufferData;

        @Override
        protected int getDataSize() {
            // Counts the slice, while the time and index methods below work on positions in the
            // full buffer.
            return calculationData.length;
        }

        @Override
        protected long getDataTime(int idx) {
            // idx is a position in bufferData, not in calculationData.
            long time = getBufferData()[idx].getTime();
            return time;
        } 

        @Override
        protected long getDataEndTime(int idx) {
            long time;
            DataType dataType = getBufferDataDescriptor().getDataType();
            if (dataType == DataType.TIME_PERIOD_AGGREGATION) {
                Period period = getBufferDataDescriptor().getPeriod();
                time = getBufferData()[idx].getTime();
                // The end time is the last millisecond of the period: a bar starting at 0 with a
                // 60000 ms interval ends at 59999.
                time += period.getInterval() - 1;
            } else {
                // For non-time aggregations each bar must implement IPriceAggregationBar, because
                // its own end time is used.
                time = ((IPriceAggregationBar)getBufferData()[idx]).getEndTime();
            }
            return time;
        }

        @Override
        protected int getDataIndex(long time) {
            // Looks the time up in the full buffer with the strict variant from TimeDataUtils.
            int idx = TimeDataUtils.strictTimeIndex(getBufferData(), time);
            return idx;
        }

        @Override
        protected int getApproximateDataIndex(long time) {
            // Same lookup with TimeDataUtils' approximate variant, also over the full buffer.
            int idx = TimeDataUtils.approximateTimeIndex(getBufferData(), time);
            return idx;
        }

        public CandleData[] getCalculationData() {
            return calculationData;
        }

        public void setCalculationData(CandleData[] calculationData) {
            this.calculationData = calculationData;
        }

        public CandleData[] getBufferData() {
            return bufferData;
        }

        /**
         * Takes the array reference as given; the bean does not copy it.
         */
        public void setBufferData(CandleData[] inputData) {
            this.bufferData = inputData;
        }
    }
}
