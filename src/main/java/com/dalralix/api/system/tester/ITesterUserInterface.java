package com.dalralix.api.system.tester;

import com.dalralix.api.IChart;

import java.util.Map;

/**
 * The caller's side of a visual test: it is handed the chart panels of the test, one a chart.
 */
public interface ITesterUserInterface {
    /**
     * Keyed by chart; each value holds that chart's panel and its chart controller.
     */
    void setChartPanels(Map<IChart, ITesterGui> chartPanels);
}
