/*
 * Indicators built on this class compute whole output series from index 0 and hand back the slice
 * a caller asks for. The constructor makes one DOUBLE output description per output name and sets
 * each option to its default value. Callers then set inputs, options and output arrays through the
 * setters before calling calculate. calculate moves the start past the lookback, asks the
 * subclass's series for values 0 to endIndex, and copies the slice into the output arrays. The
 * taLib helper runs a TA-Lib function and puts its packed results back at their input indexes.
 */
package com.dalralix.charts.math.indicators;

import com.dalralix.api.impl.TaLibException;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorContext;
import com.dalralix.api.indicators.IndicatorInfo;
import com.dalralix.api.indicators.IndicatorResult;
import com.dalralix.api.indicators.InputParameterInfo;
import com.dalralix.api.indicators.OptInputParameterInfo;
import com.dalralix.api.indicators.OutputParameterInfo;

import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.RetCode;

import java.util.Arrays;

/**
 * A built-in indicator whose outputs are series as long as its input: each output value at an
 * input index, NaN before the lookback. calculate copies the asked range into the output arrays.
 */
abstract class AbstractSeriesIndicator implements IIndicator {
    /**
     * The info arrays are the ones the constructor was given; inputs and outputs stay null until
     * their setters are called.
     */
    protected IndicatorInfo indicatorInfo;
    protected InputParameterInfo[] inputParameterInfos;
    protected OptInputParameterInfo[] optInputParameterInfos;
    protected OutputParameterInfo[] outputParameterInfos;
    protected final Object[] inputs;
    protected final Object[] optValues;
    protected final double[][] outputs;

    AbstractSeriesIndicator(IndicatorInfo indicatorInfo, InputParameterInfo[] inputs, OptInputParameterInfo[] optInputs,
            String... outputNames) {
        this.indicatorInfo = indicatorInfo;
        this.inputParameterInfos = inputs;
        this.optInputParameterInfos = optInputs;
        this.outputParameterInfos = new OutputParameterInfo[outputNames.length];
        for (int i = 0; i < outputNames.length; i++) {
            outputParameterInfos[i] = new OutputParameterInfo(outputNames[i], OutputParameterInfo.Type.DOUBLE);
        }
        this.inputs = new Object[inputs.length];
        this.optValues = new Object[optInputs.length];
        for (int i = 0; i < optInputs.length; i++) {
            // Each option starts at its description's default, so calculate works even if
            // setOptInputParameter is never called.
            optValues[i] = optInputs[i].getDescription().getOptInputDefaultValue();
        }
        this.outputs = new double[outputNames.length][];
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
        // An index past the end gives null, and a negative index throws as any array access does.
        return index < inputParameterInfos.length ? inputParameterInfos[index] : null;
    }

    @Override
    public OptInputParameterInfo getOptInputParameterInfo(int index) {
        return index < optInputParameterInfos.length ? optInputParameterInfos[index] : null;
    }

    @Override
    public OutputParameterInfo getOutputParameterInfo(int index) {
        return index < outputParameterInfos.length ? outputParameterInfos[index] : null;
    }

    @Override
    public void setInputParameter(int index, Object array) {
        inputs[index] = array;
    }

    @Override
    public void setOptInputParameter(int index, Object value) {
        optValues[index] = value;
    }

    @Override
    public void setOutputParameter(int index, Object array) {
        // The cast throws ClassCastException for any array that is not double[].
        outputs[index] = (double[]) array;
    }

    @Override
    public int getLookforward() {
        return 0;
    }

    int intOpt(int index) {
        // Options are read as Number, so an Integer or a Double works with either helper; intOpt
        // truncates a double option, so 2.7 becomes 2.
        return ((Number) optValues[index]).intValue();
    }

    double doubleOpt(int index) {
        return ((Number) optValues[index]).doubleValue();
    }

    @Override
    public IndicatorResult calculate(int startIndex, int endIndex) {
        // Example: with startIndex 10, lookback 33 and endIndex 50, first is 33, so 18 values go
        // into outputs[i][0..17], and the result reports 33, 18, 50.
        int first = Math.max(startIndex, getLookback());
        if (first > endIndex) {
            // If the whole range lies inside the lookback, the result is empty and the output
            // arrays are left untouched.
            return new IndicatorResult(0, 0);
        }
        // series always starts at index 0, so the values do not depend on startIndex, but the work
        // grows with endIndex.
        double[][] series = series(endIndex);
        for (int i = 0; i < outputs.length; i++) {
            // Each output array must hold at least endIndex - first + 1 values.
            System.arraycopy(series[i], first, outputs[i], 0, endIndex - first + 1);
        }
        return new IndicatorResult(first, endIndex - first + 1, endIndex);
    }

    /**
     * Each output's values for the input indexes 0 to endIndex.
     */
    abstract double[][] series(int endIndex);

    /**
     * A TA-Lib function run over the input indexes 0 to endIndex, its values placed at their input
     * indexes; an error of the library is thrown as TaLibException.
     */
    double[][] taLib(int endIndex, int outputCount, TaLibCall call) {
        double[][] out = new double[outputCount][endIndex + 1];
        MInteger begIdx = new MInteger();
        MInteger nbElement = new MInteger();
        // TA-Lib reports in begIdx the first input index that has a value, and in nbElement how
        // many values it packed from out[i][0].
        RetCode retCode = call.run(begIdx, nbElement, out);
        if (retCode != RetCode.Success) {
            throw new TaLibException(new IllegalArgumentException(
                    "TA-Lib " + indicatorInfo.getName() + " failed: " + retCode));
        }
        // Example: with begIdx 4, nbElement 7 and endIndex 10, series[i][0..3] stay NaN and
        // out[i][0..6] move to series[i][4..10].
        double[][] series = new double[outputCount][endIndex + 1];
        for (int i = 0; i < outputCount; i++) {
            Arrays.fill(series[i], Double.NaN);
            System.arraycopy(out[i], 0, series[i], begIdx.value, nbElement.value);
        }
        return series;
    }

    /**
     * The lambda gets the two counters and one array for each output, and returns TA-Lib's result
     * code.
     */
    interface TaLibCall {
        RetCode run(MInteger begIdx, MInteger nbElement, double[][] out);
    }
}
