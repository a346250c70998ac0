/*
 * Runs the inherited candle calculation over two parallel arrays of one-second candles, bid and
 * ask, that share indexes. The bid array is the bean's main buffer and the ask array sits beside
 * it. setupInputData extracts the wanted index range from both, builds each side's input arrays
 * once, and getIndicatorInputData then hands every input the array of the side getSide picks. The
 * three public entry points differ only in the index range they pass.
 */
package com.dalralix.charts.dataprovider.indicator.calculator;

import com.dalralix.api.IIndicators.AppliedPrice;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.indicators.InputParameterInfo;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Calculates indicators over a tick chart's seconds, given as their ask and bid one-second
 * candles: each input takes the candles of its side (its own, the indicator's, or the side the
 * indicator chose for ticks), with its applied price.
 */
public class OnTicksIndicatorCalculator extends OnBarsIndicatorCalculator {

    public OnTicksIndicatorCalculator(boolean histTesterMode) {
        super(histTesterMode);
    }

    public void calculateLastData(Collection<IndicatorData> formulasToRecalculate, TimedDataDescriptor bufferDataDescriptor,
            JFTimeZone timeZone, CandleData[] askData, CandleData[] bidData, int maxDataUnitCount, CountDownLatch latch) {
        // From and to are both the last index, so only the newest second is calculated.
        calculateIndicators(formulasToRecalculate, askData.length - 1, askData.length - 1, bufferDataDescriptor, timeZone,
                askData, bidData, maxDataUnitCount, latch);
    }

    public void calculateIndicators(Collection<IndicatorData> formulasToRecalculate, TimedDataDescriptor bufferDataDescriptor,
            JFTimeZone timeZone, CandleData[] askData, CandleData[] bidData, int maxDataUnitCount, CountDownLatch latch) {
        calculateIndicators(formulasToRecalculate, 0, askData.length - 1, bufferDataDescriptor, timeZone, askData, bidData,
                maxDataUnitCount, latch);
    }

    public void calculateIndicators(Collection<IndicatorData> formulasToRecalculate, int from, int to,
            TimedDataDescriptor bufferDataDescriptor, JFTimeZone timeZone, CandleData[] askData, CandleData[] bidData,
            int maxDataUnitCount, CountDownLatch latch) {
        OnTicksCalculationDataBean calcDataBean = new OnTicksCalculationDataBean();
        calcDataBean.setFormulasToRecalculate(formulasToRecalculate);
        // The bid candles go in the inherited slot, and the ask candles need their own field.
        // askData.length sets the last index below, so both arrays must be the same length.
        calcDataBean.setBufferData(bidData);
        calcDataBean.askBufferData = askData;
        calcDataBean.setBufferDataDescriptor(bufferDataDescriptor);
        calcDataBean.setTimeZone(timeZone);
        calculate(from, to, formulasToRecalculate, askData.length - 1, maxDataUnitCount, calcDataBean, latch);
    }

    private static OfferSide getSide(IndicatorWrapper indicatorWrapper, InputParameterInfo inputParameterInfo, int inputIndex) {
        // Order of choice: the input's own side, then the indicator's, then the per-input tick
        // side. For example, an input with no side on an indicator with none takes
        // getOfferSidesForTicks()[inputIndex].
        OfferSide offerSide = inputParameterInfo.getOfferSide() != null ? inputParameterInfo.getOfferSide() : indicatorWrapper.getOfferSide();
        return offerSide != null ? offerSide : indicatorWrapper.getOfferSidesForTicks()[inputIndex];
    }

    /**
     * The price and double inputs of each side are extracted once, from that side's candles.
     */
    @Override
    protected void setupInputData(Collection<IndicatorData> formulasToRecalculate,
            AbstractIndicatorCalculator.CalculationDataBean calcDataBean, int takeFromBufferFrom, int takeFromBufferTo) {
        OnTicksCalculationDataBean ticksBean = (OnTicksCalculationDataBean) calcDataBean;
        CandleData[] bidData = extractData(takeFromBufferFrom, takeFromBufferTo, ticksBean.getBufferData());
        ticksBean.setCalculationData(bidData);
        ticksBean.askCalculationData = extractData(takeFromBufferFrom, takeFromBufferTo, ticksBean.askBufferData);
        // Indexed by side ordinal; price inputs are cached per side only, double inputs per side
        // and applied price.
        double[][][] priceInput = new double[OfferSide.values().length][][];
        double[][][] doubleInput = new double[OfferSide.values().length][AppliedPrice.values().length][];
        for (IndicatorData formulaData : formulasToRecalculate) {
            IndicatorWrapper indicatorWrapper = formulaData.getIndicatorWrapper();
            IIndicator indicator = indicatorWrapper.getIndicator();
            for (int inputIndex = 0; inputIndex < indicator.getIndicatorInfo().getNumberOfInputs(); inputIndex++) {
                InputParameterInfo inputParameterInfo = indicator.getInputParameterInfo(inputIndex);
                // Inputs that cannot use this buffer are left out of the shared arrays.
                if (!isCanUseProvidedBufferData(indicatorWrapper, inputParameterInfo, calcDataBean.getBufferDataDescriptor(),
                        calcDataBean.getTimeZone())) {
                    continue;
                }
                // getIndicatorInputData calls getSide the same way, so it reads the same slot that
                // is filled here.
                int side = getSide(indicatorWrapper, inputParameterInfo, inputIndex).ordinal();
                CandleData[] data = ticksBean.getCalculationData(OfferSide.values()[side]);
                AppliedPrice appliedPrice = indicatorWrapper.getAppliedPricesForCandles()[inputIndex];
                // The null check makes the first indicator asking for a side's price input build
                // it and later ones reuse it, so two indicators on bid prices share one array.
                if (inputParameterInfo.getType() == InputParameterInfo.Type.PRICE && priceInput[side] == null) {
                    priceInput[side] = (double[][]) extractInputDataForIndicator(inputParameterInfo, appliedPrice, data);
                } else if (inputParameterInfo.getType() == InputParameterInfo.Type.DOUBLE
                        && doubleInput[side][appliedPrice.ordinal()] == null) {
                    doubleInput[side][appliedPrice.ordinal()] = (double[]) extractInputDataForIndicator(inputParameterInfo,
                            appliedPrice, data);
                }
            }
        }
        calcDataBean.setPriceInput(priceInput);
        calcDataBean.setDoubleInput(doubleInput);
    }

    @Override
    protected Object getIndicatorInputData(AbstractIndicatorCalculator.CalculationDataBean calcDataBean,
            IndicatorData formulaData, IIndicator indicator, InputParameterInfo inputParameterInfo, int inputIndex) {
        IndicatorWrapper indicatorWrapper = formulaData.getIndicatorWrapper();
        OfferSide side = getSide(indicatorWrapper, inputParameterInfo, inputIndex);
        switch (inputParameterInfo.getType()) {
            case PRICE:
                return calcDataBean.getPriceInput()[side.ordinal()];
            case DOUBLE:
                // A negative parent id means the input reads prices rather than another
                // indicator's output; otherwise the superclass supplies it.
                if (indicatorWrapper.getParentIndicatorIds()[inputIndex] < 0) {
                    return calcDataBean.getDoubleInput()[side.ordinal()][indicatorWrapper.getAppliedPricesForCandles()[inputIndex].ordinal()];
                }
                return super.getIndicatorInputData(calcDataBean, formulaData, indicator, inputParameterInfo, inputIndex);
            default:
                // Any other input type gets the side's candles themselves.
                return ((OnTicksCalculationDataBean) calcDataBean).getCalculationData(side);
        }
    }

    /**
     * The bid candles serve the times; a second ends 999 ms after its start.
     */
    protected static class OnTicksCalculationDataBean extends OnCandlesCalculationDataBean {
        private CandleData[] askBufferData;
        private CandleData[] askCalculationData;

        CandleData[] getCalculationData(OfferSide side) {
            // Any side other than ASK reads the bid candles.
            return side == OfferSide.ASK ? askCalculationData : getCalculationData();
        }

        @Override
        protected long getDataEndTime(int idx) {
            // The end time is inclusive, so one second ends one millisecond before the next second
            // starts.
            return getDataTime(idx) + Period.ONE_SEC.getInterval() - 1;
        }
    }
}
