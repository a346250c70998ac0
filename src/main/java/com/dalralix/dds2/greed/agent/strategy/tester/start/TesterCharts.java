/*
 * Builds the read-only historical tester charts for a strategy test run and attaches equity,
 * balance and profit/loss indicators to them. getChartBeans makes one bid-side chart per
 * subscribed instrument, excluding conversion-only instruments, and adds charts for any extra feed
 * descriptors. It then creates their panels and hands them to the tester user interface.
 * createTesterChartData maps instruments to chart data, and addTesterIndicators attaches
 * indicators through the per-chart wrapper lists registered while the panels were built, so
 * getChartBeans has to run before both.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.start;

import com.dalralix.api.DataType;
import com.dalralix.api.IChart;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.impl.connect.DDSChartsControllerFactory;
import com.dalralix.api.impl.connect.ITesterGuiImpl;
import com.dalralix.api.impl.connect.TesterChartControllerImpl;
import com.dalralix.api.indicators.IndicatorContext;
import com.dalralix.api.system.IPreferences;
import com.dalralix.api.system.tester.ITesterChartController;
import com.dalralix.api.system.tester.ITesterGui;
import com.dalralix.api.system.tester.ITesterIndicatorsParameters;
import com.dalralix.api.system.tester.ITesterUserInterface;
import com.dalralix.api.system.tester.ITesterVisualModeParameters;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.utils.ChartUtils;
import com.dalralix.dds2.greed.agent.strategy.tester.AbstractHistoricalTesterIndicator;
import com.dalralix.dds2.greed.agent.strategy.tester.BalanceHistoricalTesterIndicator;
import com.dalralix.dds2.greed.agent.strategy.tester.EquityHistoricalTesterIndicator;
import com.dalralix.dds2.greed.agent.strategy.tester.ProfLossHistoricalTesterIndicator;
import com.dalralix.dds2.greed.agent.strategy.tester.StrategyDataStorageImpl;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterAccount;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterChartData;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterIndicatorWrapper;
import com.dalralix.dds2.greed.util.IndicatorHelper;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;
import com.dalralix.util.AWTThreadExecutor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TesterCharts {

    private static final Logger LOGGER = LoggerFactory.getLogger(TesterCharts.class);

    /**
     * Source of chart bean ids, handed out by getNextChartId starting at 0, so ids are unique only
     * within this instance.
     */
    private int chart_id = 0;
    /**
     * Extra chart feeds set by setCharts; null means only the default per-instrument charts are
     * built.
     */
    private Collection<IFeedDescriptor> feedDescriptors;

    private final DDSChartsController ddsChartsController;
    private final TesterData testerData;
    private final TesterAccount testerAccount;

    /**
     * Maps a chart bean id to the wrapper list also passed to that chart's
     * TesterChartControllerImpl; filled in createChartsPanels and appended to by addIndicator.
     */
    private final Map<Integer, List<TesterIndicatorWrapper>> chartIndicatorMap;

    public TesterCharts(TesterAccount testerAccount, TesterData testerData) {
        this.testerAccount = testerAccount;
        this.testerData = testerData;
        this.ddsChartsController = getDdsChartsController();
        this.chartIndicatorMap = new HashMap<>();
    }

    /**
     * Takes effect only if called before getChartBeans, which is where the descriptors are read.
     */
    public void setCharts(Collection<IFeedDescriptor> feedDescriptors) {
        this.feedDescriptors = feedDescriptors;
    }


    private DDSChartsController getDdsChartsController() {
        return DDSChartsControllerFactory.instance().getDefaultInstance();
    }

    private int getNextChartId() {
        // Post-increment returns the current value, so the first bean gets id 0 and the next gets
        // 1.
        return chart_id++;
    }

    private ChartBean createChartBean(Instrument instrument, JForexPeriod jForexPeriod, OfferSide offerSide, IFeedDataProvider feedDataProvider, IChartTheme chartTheme) {
        // Each bean holds exactly one instrument, which createTesterChartData and addIndicator
        // read back as getInstruments()[0].
        ChartBean chartBean = new ChartBean( getNextChartId(), 1, new Instrument[] {instrument}, new boolean[] {false}, new DataType.DataPresentationType [] {}, jForexPeriod, offerSide, true);
        chartBean.setHistoricalTesterChart(true);
        chartBean.setReadOnly(true);
        chartBean.setFeedDataProvider(feedDataProvider);
        chartBean.setTheme(chartTheme);
        // Loading is deferred: the bean stores this runnable, which starts loading for its own id,
        // auto-shift flag and pixel shift, and does nothing when no controller was obtained.
        Runnable dataLoadingStarter = () -> {
            if (ddsChartsController != null){
                ddsChartsController.startLoadingData(chartBean.getId(), chartBean.getAutoShiftActiveAsBoolean(), chartBean.getChartShiftInPx());
            }
        };
        chartBean.setStartLoadingDataRunnable(dataLoadingStarter);
        return chartBean;
    }

    /**
     * Charts are resolved by bean id, the same lookup createChartsPanels performs after creating
     * each panel, so pass the beans from getChartBeans. Keys are instruments, so a feed-descriptor
     * chart for an instrument replaces the default chart's entry earlier in the list.
     */
    Map<Instrument, TesterChartData> createTesterChartData(List<ChartBean> chartBeans) {
        Map<Instrument, TesterChartData> testerChartsData = new HashMap<>();
        for (ChartBean chartBean : chartBeans) {
            IChart chart = ddsChartsController.getIChartBy(chartBean.getId());
            TesterChartData chartData = new TesterChartData();
            chartData.instrument       = chartBean.getInstruments()[0];
            chartData.jForexPeriod     = chartBean.getJForexPeriod();
            chartData.offerSide        = chartBean.getOfferSide();
            chartData.feedDataProvider = chartBean.getFeedDataProvider();
            chartData.chartPanelId     = chartBean.getId();
            chartData.chart            = chart;
            testerChartsData.put(chartBean.getInstruments()[0], chartData);
        }
        return testerChartsData;
    }

    /**
     * Picks the default chart period from the test span so that wider ranges get coarser bars,
     * from five minutes up to one hour.
     */
    private JForexPeriod getJForexPeriod() {
        JForexPeriod jForexPeriod = new JForexPeriod();

        final long HOURS = 60 * 60 * 1000;
        final long DAYS  = HOURS * 24;

        // Math.abs gives the same choice if from is after to; for example, a 3-day span is 72
        // hours, not below 22 but below 144 (6 days), so ten-minute bars are used.
        final long range = Math.abs(testerData.getTo() - testerData.getFrom());
        if (range < HOURS * 22) {
            jForexPeriod.setPeriod(Period.FIVE_MINS);
            jForexPeriod.setDataType(DataType.TIME_PERIOD_AGGREGATION);
        } else if (range < DAYS * 6) {
            jForexPeriod.setPeriod(Period.TEN_MINS);
            jForexPeriod.setDataType(DataType.TIME_PERIOD_AGGREGATION);
        } else if (range < DAYS * 25) {
            jForexPeriod.setPeriod(Period.THIRTY_MINS);
            jForexPeriod.setDataType(DataType.TIME_PERIOD_AGGREGATION);
        } else {
            jForexPeriod.setPeriod(Period.ONE_HOUR);
            jForexPeriod.setDataType(DataType.TIME_PERIOD_AGGREGATION);
        }
        return jForexPeriod;
    }

    /**
     * The per-bean work runs in invoke through executeAndWait, which fills both chartPanels and
     * chartIndicatorMap.
     */
    private Map<IChart, ITesterGui> createChartsPanels(List<ChartBean> chartBeans) {
        Map<IChart, ITesterGui> chartPanels = new HashMap<>();
        for (final ChartBean chartBean : chartBeans) {
            final ITesterGuiImpl chartGuiImpl = new ITesterGuiImpl();
            new AWTThreadExecutor() {

                @Override
                public void invoke() {
                    ApiReferencedJPanel chartPanel = ddsChartsController.createNewChartOrGetById(chartBean, null);
                    ChartUtils.setWaterMarkSign(chartPanel);
                    chartGuiImpl.setChartPanel(chartPanel);

                    // The same list object goes to the chart controller and into chartIndicatorMap
                    // under the bean id; addIndicator later appends to the stored one.
                    List<TesterIndicatorWrapper> beanIndicatorWrappers = new ArrayList<>();

                    ITesterChartController testerChartControl = new TesterChartControllerImpl(ddsChartsController, chartBean.getId(), beanIndicatorWrappers);
                    chartIndicatorMap.put(chartBean.getId(), beanIndicatorWrappers);

                    chartGuiImpl.setTesterChartControl(testerChartControl);

                    IChart chart = ddsChartsController.getIChartBy(chartBean.getId());
                    chartPanels.put(chart, chartGuiImpl);
                }
            }.executeAndWait();
        }
        return chartPanels;
    }

    public IPreferences getPreferences() {
        return ddsChartsController.getPreferences();
    }

    public void setPreferences(IPreferences preferences) {
        ddsChartsController.setPreferences(preferences);
    }

    List<ChartBean> getChartBeans(ITesterUserInterface testerUserInterface, TesterFeedDataProvider testerFeedDataProvider, IChartTheme chartTheme) {
        // Copying into a new set leaves the subscribed collection unchanged; conversion-only
        // instruments get no default chart, and feed descriptors for them are rejected below.
        final Set<Instrument> chartInstruments = new HashSet<>(testerData.getSubscribedInstruments());
        chartInstruments.removeAll(testerData.getInstrumentsForConversion());

        // Now a chart panel and a chart bean should be created for all instruments:
        List<ChartBean> chartBeans = new ArrayList<>();
        // One period is shared by all default charts; the variable is reassigned per descriptor
        // only after those beans exist.
        JForexPeriod jForexPeriod = getJForexPeriod();
        for (Instrument instrument : chartInstruments) {
            // Default charts always show the bid side, while feed-descriptor charts use the
            // descriptor's own offer side.
            ChartBean chartBean = createChartBean(instrument, jForexPeriod, OfferSide.BID, testerFeedDataProvider, chartTheme);
            chartBeans.add(chartBean);
        }

        if (feedDescriptors != null) {
            for (IFeedDescriptor feedDescriptor : feedDescriptors) {
                Instrument instrument = feedDescriptor.getInstrument();
                jForexPeriod = new JForexPeriod(feedDescriptor);
                OfferSide offerSide = feedDescriptor.getOfferSide();

                // Instruments outside chartInstruments, whether unsubscribed or conversion-only,
                // get a warning instead of a chart.
                if(chartInstruments.contains(instrument)) {
                    ChartBean chartBean = createChartBean(instrument, jForexPeriod, offerSide, testerFeedDataProvider, chartTheme);
                    chartBeans.add(chartBean);
                } else {
                    LOGGER.warn("Chart cannot be opened with {} instrument", instrument);
                }
            }
        }

        Map<IChart, ITesterGui> chartsPanels = createChartsPanels(chartBeans);

        testerUserInterface.setChartPanels(chartsPanels);
        return chartBeans;
    }

    void addTesterIndicators(ITesterVisualModeParameters testerVisualModeParameters, List<ChartBean> chartBeans, StrategyDataStorageImpl strategyDataStorage) {
        // Missing visual-mode parameters, or a missing per-instrument map, means no indicators and
        // no initial time, deposit or storage on any bean.
        if (testerVisualModeParameters == null) {
            return;
        }

        Map<Instrument, ITesterIndicatorsParameters> testerIndicatorsParameters = testerVisualModeParameters.getTesterIndicatorsParameters();

        if (testerIndicatorsParameters == null) {
            return;
        }

        // Every indicator starts from the test's from time and the account deposit, so all three
        // curves share one starting point.
        long initialTime    = testerData.getFrom();
        double initialDeposit = testerAccount.getDeposit();

        for (ChartBean chartBean : chartBeans) {
            Instrument instrument = chartBean.getInstruments()[0];
            ITesterIndicatorsParameters indicatorsParameters = testerIndicatorsParameters.get(instrument);
            // Beans without parameters are skipped before their initial values and storage are
            // set, so addIndicator never runs for them.
            if (indicatorsParameters == null) {
                LOGGER.warn("Indicators parameters for {} are not specified", instrument);
                continue;
            }

            chartBean.setInitialTime(initialTime);
            chartBean.setInitialDeposit(initialDeposit);
            // Must be set before addIndicator, which reads the storage back from the bean to give
            // it to each indicator.
            chartBean.setStrategyDataStorage(strategyDataStorage);

            IChartTheme chartTheme = chartBean.getTheme();

            if (indicatorsParameters.isEquityIndicatorEnabled()) {
                EquityHistoricalTesterIndicator equityIndicator = new EquityHistoricalTesterIndicator(initialTime, initialDeposit);
                // Without a theme the indicator is drawn in gray, and the balance and profit/loss
                // indicators below follow the same rule.
                Color color = chartTheme != null ? chartTheme.getColor(IChartTheme.ColoredElement.HT_EQUITY) : Color.GRAY;
                addIndicator(equityIndicator, color, chartBean);
            }

            if (indicatorsParameters.isBalanceIndicatorEnabled()) {
                BalanceHistoricalTesterIndicator balanceIndicator = new BalanceHistoricalTesterIndicator(initialTime, initialDeposit);
                Color color = chartTheme != null ? chartTheme.getColor(IChartTheme.ColoredElement.HT_BALANCE) : Color.GRAY;
                addIndicator(balanceIndicator, color, chartBean);
            }

            if (indicatorsParameters.isProfitLossIndicatorEnabled()) {
                ProfLossHistoricalTesterIndicator plIndicator = new ProfLossHistoricalTesterIndicator(initialTime, initialDeposit);
                Color color = chartTheme != null ? chartTheme.getColor(IChartTheme.ColoredElement.HT_PROFIT_LOSS) : Color.GRAY;
                addIndicator(plIndicator, color, chartBean);
            }
        }
    }

    /**
     * Needs the bean's wrapper list from chartIndicatorMap, so the bean's panel must already
     * exist; otherwise the lookup returns null and the add throws NullPointerException.
     */
    private void addIndicator(AbstractHistoricalTesterIndicator indicator, Color color, ChartBean chartBean) {
        Instrument instrument = chartBean.getInstruments()[0];
        indicator.setInstrument(instrument);

        IndicatorContext ctx = IndicatorHelper.createIndicatorContext();

        // The indicator is started with its new context before wrapping, and the wrapper keeps
        // that same context.
        indicator.onStart(ctx);

        TesterIndicatorWrapper indicatorWrapper = new TesterIndicatorWrapper(indicator, ctx);
        indicatorWrapper.setChangeTreeSelection(false);
        indicatorWrapper.setLineWidth(0, 1);
        indicatorWrapper.setOutputColor(0, color);
        indicatorWrapper.setOutputColor2(0, color);
        int chartBeanId = chartBean.getId();
        List<TesterIndicatorWrapper> indicatorWrappers = chartIndicatorMap.get(chartBeanId);
        indicatorWrappers.add(indicatorWrapper);

        // The wrapper is put in the per-chart list first, then added to the chart through the
        // controller.
        ddsChartsController.addIndicator(chartBeanId, indicatorWrapper, true);

        // Every indicator gets an indicator storage automatically.
        StrategyDataStorageImpl strategyDataStorage = chartBean.getStrategyDataStorage();
        indicator.setIndicatorStorage(strategyDataStorage);
    }

    public Collection<IFeedDescriptor> getChartFeeds() {
        return feedDescriptors;
    }

}
