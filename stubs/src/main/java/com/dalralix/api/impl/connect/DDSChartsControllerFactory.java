/*
 * Stand-in for the platform's factory of the charts controller, which belongs to the desktop
 * window's charts. Its controller opens the charts asked for, such as those of a visual test, each
 * on the chart-window stand-in (ChartBuilder) over a candles manager of the chart bean's own feed
 * data provider, and keeps them by the bean's id; the indicators added to a chart are drawn in its
 * sub-panel. A chart id that is not open is refused; the preferences are kept.
 */
package com.dalralix.api.impl.connect;

import com.dalralix.api.DataType;
import com.dalralix.api.IChart;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.system.IPreferences;
import com.dalralix.charts.chartbuilder.ChartBuilder;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.change.CacheChangeTracker;
import com.dalralix.charts.dataprovider.CombinedCandlesManager;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterIndicatorWrapper;
import com.dalralix.dds2.greed.gui.component.chart.ChartTabsAndFramesController;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DDSChartsControllerFactory {
    private static final DDSChartsControllerFactory INSTANCE = new DDSChartsControllerFactory();
    private static final int VISIBLE_BARS = 100;

    private final DDSChartsController defaultInstance = new ChartsController();

    public static DDSChartsControllerFactory instance() {
        return INSTANCE;
    }

    public DDSChartsController getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * An open chart: its bean, its panel and the chart window drawn in it.
     */
    public static class Chart implements IChart {
        private final ChartBean chartBean;
        private final CombinedCandlesManager manager;
        private final ChartBuilder chartBuilder;
        private final ApiReferencedJPanel panel = new ApiReferencedJPanel();
        private final List<IndicatorWrapper> indicators = new CopyOnWriteArrayList<>();

        Chart(ChartBean chartBean) {
            this.chartBean = chartBean;
            JForexPeriod period = chartBean.getJForexPeriod();
            if (period.getDataType() != DataType.TIME_PERIOD_AGGREGATION) {
                throw new IllegalArgumentException("Only candle charts open here, not " + period.getDataType());
            }
            TimedDataDescriptor descriptor = new TimedDataDescriptor();
            descriptor.setDataType(DataType.TIME_PERIOD_AGGREGATION);
            descriptor.setInstrument(chartBean.getInstruments()[0]);
            descriptor.setOfferSide(chartBean.getOfferSide());
            descriptor.setPeriod(period.getPeriod());
            descriptor.setFilter(chartBean.getFilter());
            manager = new CombinedCandlesManager(descriptor, VISIBLE_BARS, Long.MAX_VALUE, chartBean.getFeedDataProvider(),
                    new CacheChangeTracker());
            chartBuilder = new ChartBuilder(manager, null, null, VISIBLE_BARS);
            panel.setLayout(new BorderLayout());
            panel.add(chartBuilder.getComponent(), BorderLayout.CENTER);
        }

        public ChartBean getChartBean() {
            return chartBean;
        }

        public ChartBuilder getChartBuilder() {
            return chartBuilder;
        }

        @Override
        public boolean isHistoricalTesterChart() {
            return chartBean.isHistoricalTesterChart();
        }
    }

    private static class ChartsController implements DDSChartsController {
        private final Map<Integer, Chart> charts = new ConcurrentHashMap<>();
        private volatile IPreferences preferences;

        private Chart chart(int chartId) {
            Chart chart = charts.get(chartId);
            if (chart == null) {
                throw new IllegalStateException("No chart " + chartId + " is open");
            }
            return chart;
        }

        @Override
        public Set<Instrument> getInstruments() {
            Set<Instrument> instruments = new HashSet<>();
            charts.values().forEach(chart -> instruments.addAll(List.of(chart.chartBean.getInstruments())));
            return instruments;
        }

        @Override
        public Instrument[] getInstruments(int chartId) {
            return chart(chartId).chartBean.getInstruments();
        }

        @Override
        public OfferSide getOfferSide(int chartId) {
            return chart(chartId).chartBean.getOfferSide();
        }

        @Override
        public JForexPeriod getJForexPeriod(int chartId) {
            return chart(chartId).chartBean.getJForexPeriod();
        }

        @Override
        public List<IndicatorWrapper> getIndicators(int chartId) {
            return new ArrayList<>(chart(chartId).indicators);
        }

        @Override
        public IChart getIChartBy(int chartId) {
            return chart(chartId);
        }

        @Override
        public Set<Integer> getChartControllerIdies() {
            return new HashSet<>(charts.keySet());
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

        /**
         * Opens the chart and starts loading its data; another bean under the id of an open chart
         * takes its place.
         */
        @Override
        public ApiReferencedJPanel createNewChartOrGetById(ChartBean chartBean, Container parent) {
            Chart chart = charts.compute(chartBean.getId(),
                    (id, open) -> open != null && open.chartBean == chartBean ? open : new Chart(chartBean));
            if (parent != null) {
                parent.add(chart.panel);
            }
            startLoadingData(chartBean.getId(), chartBean.getAutoShiftActiveAsBoolean(), chartBean.getChartShiftInPx());
            return chart.panel;
        }

        /**
         * The indicator is calculated over the chart's bars and drawn in its sub-panel, in the
         * colour of its first output when it is a tester indicator.
         */
        @Override
        public void addIndicator(int chartId, IndicatorWrapper indicatorWrapper, boolean recalculate) {
            Chart chart = chart(chartId);
            chart.indicators.add(indicatorWrapper);
            chart.manager.addIndicator(indicatorWrapper);
            Color color = indicatorWrapper instanceof TesterIndicatorWrapper
                    ? ((TesterIndicatorWrapper) indicatorWrapper).getOutputColor(0) : null;
            chart.chartBuilder.addSubIndicator(indicatorWrapper, color != null ? color : Color.GRAY);
        }

        @Override
        public void startLoadingData(int chartId, boolean autoShiftActive, int chartShiftInPx) {
            Chart chart = chart(chartId);
            chart.manager.setActive(true);
            chart.chartBuilder.refresh();
        }
    }
}
