/*
 * Builds the error texts of indicator calculations by string concatenation, with the indicator's
 * name in square brackets. The detailed variants append the result's toString, followed by the
 * sizes, lookback and lookforward the calculation used, each also in brackets.
 */
package com.dalralix.api.indicators;

/**
 * The texts of indicator calculation errors.
 */
public class IndicatorMessages {

    /**
     * Only adds a prefix: an error "x" gives "Error in indicator: x".
     */
    public static String getIndicatorErrorMsg(String error) {
        return "Error in indicator: " + error;
    }

    /**
     * For example, the name "SMA" gives "Indicator [SMA] not found".
     */
    public static String getIndicatorNotFoundMsg(String indicatorName) {
        return "Indicator [" + indicatorName + "] not found";
    }

    /**
     * Names the case where the result's last value index was not set, which IndicatorResult holds
     * as Integer.MIN_VALUE.
     */
    public static String getIndexNotSetMsg(String indicatorName) {
        return "Indicator [" + indicatorName + "] didn't set the last value index of its result";
    }

    public static String getLackOfValuesMsg(String indicatorName) {
        return "Indicator [" + indicatorName + "] returned fewer values than expected";
    }

    /**
     * Starts with the short message above, then ": " and the details, so both forms begin alike;
     * with input length 20, lookback 13 and lookforward 0, it ends "input length [20], lookback
     * [13], lookforward [0]".
     */
    public static String getLackOfValuesMsg(String indicatorName, IndicatorResult result, int inputLength,
            int lookback, int lookforward) {
        return getLackOfValuesMsg(indicatorName) + ": " + result + ", input length [" + inputLength + "], lookback ["
                + lookback + "], lookforward [" + lookforward + "]";
    }

    public static String getTooManyOutputs(String indicatorName, int outputsLength, IndicatorResult result,
            int inputLength, int lookback, int lookforward) {
        return "Indicator [" + indicatorName + "] returned more values than its outputs hold: " + result
                + ", outputs length [" + outputsLength + "], input length [" + inputLength + "], lookback ["
                + lookback + "], lookforward [" + lookforward + "]";
    }

    /**
     * Reports a data size where the two messages above report an input length; the next method
     * carries the same fields.
     */
    public static String getIncorrectValuesMsg(String indicatorName, IndicatorResult result, int dataSize,
            int lookback, int lookforward) {
        return "Indicator [" + indicatorName + "] returned a wrong number of values: " + result + ", data size ["
                + dataSize + "], lookback [" + lookback + "], lookforward [" + lookforward + "]";
    }

    public static String getIncorrectIndexesMsg(String indicatorName, IndicatorResult result, int dataSize,
            int lookback, int lookforward) {
        return "Indicator [" + indicatorName + "] returned wrong indexes: " + result + ", data size [" + dataSize
                + "], lookback [" + lookback + "], lookforward [" + lookforward + "]";
    }
}
