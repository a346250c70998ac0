package com.dalralix.api.impl.connect;

import com.dalralix.api.IChart;

/**
 * Gives the chart a strategy may draw on, wrapped for that strategy.
 */
public interface IChartProvider {

    /**
     * Takes the platform's chart and returns the chart the strategy gets.
     */
    IChart getChartDelegate(IChart chart);
}
