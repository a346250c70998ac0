package com.dalralix.charts.wrapper;

import com.dalralix.api.IChart;
import com.dalralix.dds2.greed.agent.strategy.tester.listener.TesterMouseEventsSupportManager;

/**
 * The chart as one strategy sees it: calls go to the chart it wraps.
 */
public class DelegatableChartWrapper implements IChart {
    private final IChart delegate;
    private final String strategyClassName;
    private final TesterMouseEventsSupportManager mouseEventsSupportManager;

    /**
     * Nothing here is checked for null. A null delegate makes every forwarded call throw
     * NullPointerException.
     */
    public DelegatableChartWrapper(IChart delegate, String strategyClassName, TesterMouseEventsSupportManager mouseEventsSupportManager) {
        this.delegate = delegate;
        this.strategyClassName = strategyClassName;
        this.mouseEventsSupportManager = mouseEventsSupportManager;
    }

    /**
     * Gives callers the wrapped chart itself instead of this per-strategy view.
     */
    public IChart getDelegate() {
        return delegate;
    }

    @Override
    public boolean isHistoricalTesterChart() {
        // Forwarded unchanged; the wrapper adds nothing to this answer.
        return delegate.isHistoricalTesterChart();
    }

    /**
     * The strategy's use of the chart ends; the wrapper holds nothing of its own to release.
     */
    public void shutdown() {
    }
}
