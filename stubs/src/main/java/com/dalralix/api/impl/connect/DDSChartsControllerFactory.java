/*
 * Stand-in for the platform's factory of the charts controller, which belongs to the desktop
 * window's charts. The client has no chart windows: no chart is open and none can be opened, so
 * asking for a chart is refused as for a chart that is not found; the preferences are kept.
 */
package com.dalralix.api.impl.connect;

import com.dalralix.api.IChart;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.system.IPreferences;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.gui.component.chart.ChartTabsAndFramesController;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import java.awt.Container;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DDSChartsControllerFactory {
    private static final DDSChartsControllerFactory INSTANCE = new DDSChartsControllerFactory();

    private final DDSChartsController defaultInstance = new NoChartsController();

    public static DDSChartsControllerFactory instance() {
        return INSTANCE;
    }

    public DDSChartsController getDefaultInstance() {
        return defaultInstance;
    }

    private static class NoChartsController implements DDSChartsController {
        private volatile IPreferences preferences;

        private static IllegalStateException noChart() {
            return new IllegalStateException("No chart is open");
        }

        @Override
        public Set<Instrument> getInstruments() {
            return Collections.emptySet();
        }

        @Override
        public Instrument[] getInstruments(int chartId) {
            throw noChart();
        }

        @Override
        public OfferSide getOfferSide(int chartId) {
            throw noChart();
        }

        @Override
        public JForexPeriod getJForexPeriod(int chartId) {
            throw noChart();
        }

        @Override
        public List<IndicatorWrapper> getIndicators(int chartId) {
            throw noChart();
        }

        @Override
        public IChart getIChartBy(int chartId) {
            throw noChart();
        }

        @Override
        public Set<Integer> getChartControllerIdies() {
            return Collections.emptySet();
        }

        @Override
        public ChartTabsAndFramesController getTabsAndFramesController() {
            throw new IllegalStateException("No chart window");
        }

        @Override
        public IPreferences getPreferences() {
            return preferences;
        }

        @Override
        public void setPreferences(IPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        public ApiReferencedJPanel createNewChartOrGetById(ChartBean chartBean, Container parent) {
            throw new IllegalStateException("No chart window");
        }

        @Override
        public void addIndicator(int chartId, IndicatorWrapper indicatorWrapper, boolean recalculate) {
            throw noChart();
        }

        @Override
        public void startLoadingData(int chartId, boolean autoShiftActive, int chartShiftInPx) {
            throw noChart();
        }
    }
}
