/*
 * Stand-in for the platform's panel of one chart of a visual test, which belongs to the desktop
 * program's tester window: it hands the caller the chart's panel and chart control.
 */
package com.dalralix.api.impl.connect;

import com.dalralix.api.system.tester.ITesterChartController;
import com.dalralix.api.system.tester.ITesterGui;

import javax.swing.JPanel;

public class ITesterGuiImpl implements ITesterGui {
    private JPanel chartPanel;
    private ITesterChartController testerChartController;

    public void setChartPanel(JPanel chartPanel) {
        this.chartPanel = chartPanel;
    }

    public void setTesterChartControl(ITesterChartController testerChartController) {
        this.testerChartController = testerChartController;
    }

    @Override
    public JPanel getChartPanel() {
        return chartPanel;
    }

    @Override
    public ITesterChartController getTesterChartController() {
        return testerChartController;
    }
}
