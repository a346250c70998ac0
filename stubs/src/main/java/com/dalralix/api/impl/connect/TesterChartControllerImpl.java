/*
 * Stand-in for the platform's control of one chart of a visual test, which belongs to the desktop
 * program's tester window: it knows the chart and its tester indicators.
 */
package com.dalralix.api.impl.connect;

import com.dalralix.api.system.tester.ITesterChartController;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterIndicatorWrapper;

import java.util.List;

public class TesterChartControllerImpl implements ITesterChartController {
    private final DDSChartsController ddsChartsController;
    private final int chartId;
    private final List<TesterIndicatorWrapper> indicatorWrappers;

    public TesterChartControllerImpl(DDSChartsController ddsChartsController, int chartId,
            List<TesterIndicatorWrapper> indicatorWrappers) {
        this.ddsChartsController = ddsChartsController;
        this.chartId = chartId;
        this.indicatorWrappers = indicatorWrappers;
    }
}
