package com.dalralix.charts.main.interfaces;

import com.dalralix.api.IChart;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.system.IPreferences;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.gui.component.chart.ChartTabsAndFramesController;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import java.awt.Container;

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

    /**
     * chartId must be one of getChartControllerIdies; like the other chart methods, this throws
     * IllegalStateException for any other id.
     */
    Instrument[] getInstruments(int chartId);

    OfferSide getOfferSide(int chartId);

    JForexPeriod getJForexPeriod(int chartId);

    List<IndicatorWrapper> getIndicators(int chartId);

    IChart getIChartBy(int chartId);

    /**
     * The ids of the open charts.
     */
    Set<Integer> getChartControllerIdies();

    /**
     * No chart id is taken: one controller serves the tabs and frames of every chart.
     */
    ChartTabsAndFramesController getTabsAndFramesController();

    IPreferences getPreferences();

    void setPreferences(IPreferences preferences);

    /**
     * The panel of the chart of the bean's id, opened from the bean (and added to the parent, when
     * one is given) when it is not open.
     */
    ApiReferencedJPanel createNewChartOrGetById(ChartBean chartBean, Container parent);

    /**
     * recalculate tells whether the indicator's values are calculated as it is added.
     */
    void addIndicator(int chartId, IndicatorWrapper indicatorWrapper, boolean recalculate);

    void startLoadingData(int chartId, boolean autoShiftActive, int chartShiftInPx);
}
