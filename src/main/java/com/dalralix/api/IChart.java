package com.dalralix.api;

/**
 * A chart the strategy reaches through its context.
 */
public interface IChart {

    /**
     * Whether the chart belongs to a back-test rather than to the platform.
     */
    boolean isHistoricalTesterChart();
}
