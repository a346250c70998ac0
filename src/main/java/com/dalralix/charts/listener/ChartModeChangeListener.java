package com.dalralix.charts.listener;

/**
 * Listener for switching a chart between its graphical and tabular presentation.
 */
public interface ChartModeChangeListener {
    public static enum ChartMode{CHART, TABLE};
    /**
     * 
     * @param newCharMode new chart mode
     */
    void chartModeChanged(ChartMode newCharMode);
}
