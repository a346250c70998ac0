package com.dalralix.api.indicators;

/**
 * How the values of an indicator on a longer period are shown on the chart's bars: at the last
 * bar of each of its periods, or on each bar.
 */
public enum DisplayMode {
    LAST_BAR, EACH_BAR
}
