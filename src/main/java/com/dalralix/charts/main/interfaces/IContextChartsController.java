/*
 * Declares access to charts by instrument, by id and by last activity. It also covers opening
 * charts from a feed descriptor or template file, saving and closing them, and reaching a chart's
 * panel, its client GUI, the charts controller and the task environment.
 */
package com.dalralix.charts.main.interfaces;

import com.dalralix.api.IChart;
import com.dalralix.api.IClientGUI;
import com.dalralix.api.Instrument;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.impl.connect.JForexTaskManager;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import java.io.File;
import java.util.Set;

public interface IContextChartsController {

    IChart getChart(Instrument instrument);

    IChart getChartDelegate(IChart delegate);

    /**
     * Returns a Set, unlike getChart, so that several charts for one instrument can be returned.
     */
    Set<IChart> getCharts(Instrument instrument);

    IChart getLastActiveChart();

    IChart openChart(IFeedDescriptor feedDescriptor);

    IChart openChart(File chartTemplateFile);

    void saveChart(IChart chart, File file);

    void closeChart(IChart iChart);

    ApiReferencedJPanel getChartPanel(IChart chart);

    IClientGUI getClientGUI(IChart chart);

    DDSChartsController getChartsController();

    int getChartId(IChart chart);

    JForexTaskManager.Environment getEnvironment();

    Set<IChart> getCharts();
}
