package com.dalralix.charts.main.interfaces;

import com.dalralix.api.IChart;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.dds2.greed.gui.component.chart.ChartTabsAndFramesController;

import java.util.List;
import java.util.Set;

/**
 * The platform's open charts, by chart id. The chart methods throw IllegalStateException for a
 * chart that is not open.
 */
public interface DDSChartsController {
    /**
     * The instruments of all open charts.
     */
    Set<Instrument> getInstruments();

    Instrument[] getInstruments(int chartId);

    OfferSide getOfferSide(int chartId);

    JForexPeriod getJForexPeriod(int chartId);

    List<IndicatorWrapper> getIndicators(int chartId);

    IChart getIChartBy(int chartId);

    /**
     * The ids of the open charts.
     */
    Set<Integer> getChartControllerIdies();

    ChartTabsAndFramesController getTabsAndFramesController();
}
