package com.dalralix.api.indicators;

/**
 * A real optional input between min and max.
 */
public class DoubleRangeDescription implements OptInputDescription {
    private final double defaultValue;
    private final double min;
    private final double max;

    public DoubleRangeDescription(double defaultValue, double min, double max) {
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    @Override
    public Object getOptInputDefaultValue() {
        return defaultValue;
    }
}
