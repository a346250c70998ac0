package com.dalralix.api.indicators;

/**
 * An indicator: it describes its inputs, optional inputs and outputs, takes their arrays by index
 * and calculates the outputs for a range of input indexes.
 */
public interface IIndicator {

    void onStart(IndicatorContext context);

    IndicatorInfo getIndicatorInfo();

    InputParameterInfo getInputParameterInfo(int index);

    OptInputParameterInfo getOptInputParameterInfo(int index);

    OutputParameterInfo getOutputParameterInfo(int index);

    /**
     * IndicatorCalc passes double[][] for PRICE inputs, double[] for DOUBLE inputs and IBar[] for
     * BAR inputs. Each array includes the lookback and lookforward bars.
     */
    void setInputParameter(int index, Object array);

    void setOptInputParameter(int index, Object value);

    /**
     * IndicatorCalc sizes these arrays to the number of output values and binds fresh ones before
     * every calculate call.
     */
    void setOutputParameter(int index, Object array);

    /**
     * Calculates the values of the inputs from startIndex to endIndex, both included, into the
     * output arrays, whose first element is the value of input index lookback.
     */
    IndicatorResult calculate(int startIndex, int endIndex);

    /**
     * The number of input values before the first one that gets an output value.
     */
    int getLookback();

    /**
     * The number of input values after the last one that gets an output value.
     */
    int getLookforward();
}
