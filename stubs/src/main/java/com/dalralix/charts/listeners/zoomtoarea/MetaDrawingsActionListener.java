package com.dalralix.charts.listeners.zoomtoarea;

/**
 * Stand-in for the platform chart window's listener of area selections and candle measurements.
 */
public interface MetaDrawingsActionListener {
    void selectingDrawingsStarted();

    void selectingDrawingsEnded();

    void measuringCandlesStarted();

    void measuringCandlesEnded();
}
