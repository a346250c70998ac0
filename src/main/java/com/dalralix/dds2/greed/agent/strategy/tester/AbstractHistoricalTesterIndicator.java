/*
 * Draws one chart line of a test account's course. The chart hands in its bars and an output
 * array, then calculate fills one value a bar by asking the data storage for the last entry put
 * before the next bar opens. Subclasses choose which value of an entry is shown, and what is shown
 * from the test's start until the first entry. The storage and instrument are set from outside
 * before calculation; with no storage, every bar from the start on gets the initial value.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IBar;
import com.dalralix.api.Instrument;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorContext;
import com.dalralix.api.indicators.IndicatorInfo;
import com.dalralix.api.indicators.IndicatorResult;
import com.dalralix.api.indicators.InputParameterInfo;
import com.dalralix.api.indicators.OptInputParameterInfo;
import com.dalralix.api.indicators.OutputParameterInfo;
import com.dalralix.dds2.greed.agent.strategy.tester.datastorage.TesterIndicatorData;

/**
 * A line of a visual test's chart that follows the test's account from its start: one value a
 * bar of the chart, the last the test put in its data storage before the next bar, and none for
 * the bars before the test's start.
 */
public abstract class AbstractHistoricalTesterIndicator implements IIndicator {
    /**
     * Bars whose following bar opens at or before this time are left as NaN, so the line begins at
     * the test's start.
     */
    private final long initialTime;
    protected final double initialDeposit;
    private final IndicatorInfo indicatorInfo;
    private final InputParameterInfo inputParameterInfo = new InputParameterInfo("Bars", InputParameterInfo.Type.BAR);
    private final OutputParameterInfo outputParameterInfo;
    private Instrument instrument;
    /**
     * May be null; calculate then treats each bar as having no entry yet.
     */
    private StrategyDataStorageImpl indicatorStorage;
    private IBar[] bars;
    private double[] output;

    protected AbstractHistoricalTesterIndicator(String name, long initialTime, double initialDeposit) {
        this.initialTime = initialTime;
        this.initialDeposit = initialDeposit;
        this.indicatorInfo = new IndicatorInfo(name, false, 1, 0, 1);
        this.outputParameterInfo = new OutputParameterInfo(name, OutputParameterInfo.Type.DOUBLE);
    }

    /**
     * The value at the test's start.
     */
    protected abstract double getInitialValue();

    /**
     * The value of the account's course that the line shows.
     */
    protected abstract double getValue(TesterIndicatorData data);

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public void setIndicatorStorage(StrategyDataStorageImpl indicatorStorage) {
        this.indicatorStorage = indicatorStorage;
    }

    @Override
    public void onStart(IndicatorContext context) {
    }

    @Override
    public IndicatorInfo getIndicatorInfo() {
        return indicatorInfo;
    }

    @Override
    public InputParameterInfo getInputParameterInfo(int index) {
        return index == 0 ? inputParameterInfo : null;
    }

    @Override
    public OptInputParameterInfo getOptInputParameterInfo(int index) {
        return null;
    }

    @Override
    public OutputParameterInfo getOutputParameterInfo(int index) {
        return index == 0 ? outputParameterInfo : null;
    }

    @Override
    public void setInputParameter(int index, Object array) {
        bars = (IBar[]) array;
    }

    @Override
    public void setOptInputParameter(int index, Object value) {
    }

    @Override
    public void setOutputParameter(int index, Object array) {
        output = (double[]) array;
    }

    @Override
    public IndicatorResult calculate(int startIndex, int endIndex) {
        for (int i = startIndex; i <= endIndex; i++) {
            // The bound is the next bar's open time, so an entry counts for a bar when it was put
            // before that bar closed; the last bar has no successor and takes the newest entry.
            long next = i + 1 < bars.length ? bars[i + 1].getTime() : Long.MAX_VALUE;
            TesterIndicatorData data = indicatorStorage == null ? null : indicatorStorage.getLastBefore(next);
            // Writes relative to startIndex. Example: with initialTime 1000 and bar times 0, 500
            // and 1000, the first two bars get NaN because their next times, 500 and 1000, are not
            // after 1000; the last bar gets getValue of the newest entry, or the initial value.
            output[i - startIndex] = next <= initialTime ? Double.NaN : data == null ? getInitialValue() : getValue(data);
        }
        return new IndicatorResult(startIndex, endIndex - startIndex + 1);
    }

    @Override
    public int getLookback() {
        return 0;
    }

    @Override
    public int getLookforward() {
        return 0;
    }
}
