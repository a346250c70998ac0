package com.dalralix.charts.dataprovider.listener;

/**
 * Listener interface that has data change callback methods for all possible type of the data supported.
 */
public interface IChartDataChangeListener extends ITimedDataChangeListener, IIndicatorDataChangeListener {
}
