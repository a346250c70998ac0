package com.dalralix.api.indicators;

/**
 * How the values of an indicator on a longer period are shown on the chart's bars: at the last
 * bar of each of its periods, on each bar, or at the end of a custom period.
 */
public enum DisplayMode {
    /**
     * Reordering the constants changes their ordinal values.
     */
    LAST_BAR, EACH_BAR, CUSTOM_PERIOD_END
}
