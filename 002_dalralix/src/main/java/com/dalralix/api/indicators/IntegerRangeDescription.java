package com.dalralix.api.indicators;

/**
 * An integer optional input between min and max.
 */
public class IntegerRangeDescription implements OptInputDescription {
    private final int defaultValue;
    private final int min;
    private final int max;

    public IntegerRangeDescription(int defaultValue, int min, int max) {
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public Object getOptInputDefaultValue() {
        return defaultValue;
    }
}
