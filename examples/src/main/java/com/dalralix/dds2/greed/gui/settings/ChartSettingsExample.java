package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.DataType;
import com.dalralix.api.DataType.DataPresentationType;
import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.LastUsedChartBean;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

/**
 * Does the desktop settings store's part for the chart settings, in its package since their load
 * and save methods are package-private. "save <chart id>" writes a chart of EUR/USD one-hour bid
 * candles with an SMA of 14 and the last-used chart settings; "show <chart id>" reads them back.
 */
public class ChartSettingsExample {

    public static void main(String[] args) {
        int chartId = Integer.parseInt(args[1]);
        // drawings are not in the first commit: the store's drawings factory makes none
        PreferenceStorageFactory factory = new PreferenceStorageFactory((type, node) -> null);
        ChartBeanPreferences chartBeans = factory.getChartBeanPreferences();
        if ("save".equals(args[0])) {
            ChartBean bean = new ChartBean(chartId, 1, new Instrument[] {Instrument.EURUSD}, new boolean[] {false},
                    new DataPresentationType[0], new JForexPeriod(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_HOUR),
                    OfferSide.BID, Filter.NO_FILTER, false, DataPresentationType.CANDLE, DataPresentationType.LINE,
                    DataPresentationType.RANGE_BAR, DataPresentationType.BOX, DataPresentationType.BAR,
                    DataPresentationType.BRICK, DataPresentationType.RANGE_BAR, DataPresentationType.LINE);
            bean.getIndicatorWrappers().add(new IndicatorWrapper(1, IndicatorsProvider.getInstance().getIndicatorHolder(
                    "SMA", null, NotificationUtilsProvider.getNotificationUtils(), null), 14));
            chartBeans.saveChartBean(bean);
            chartBeans.saveLastUsedChartBean(new LastUsedChartBean(bean));
            System.out.println("Saved chart " + chartId);
            return;
        }
        ChartBean bean = chartBeans.getChartBean(chartId);
        if (bean == null) {
            System.out.println("There is no chart " + chartId);
            return;
        }
        System.out.println("Chart " + chartId + ": " + bean.getInstruments()[0] + ", " + bean.getJForexPeriod() + ", "
                + bean.getOfferSide() + ", " + bean.getTimePeriodPresentationType());
        for (IndicatorWrapper indicator : factory.getIndicatorPreferences().getIndicatorWrappers(chartId)) {
            StringBuilder params = new StringBuilder();
            for (int i = 0; i < indicator.getOptParams().length; i++) {
                params.append(", ").append(indicator.getIndicator().getOptInputParameterInfo(i).getName())
                        .append(" ").append(indicator.getOptParams()[i]);
            }
            System.out.println("  indicator " + indicator.getName() + params);
        }
        LastUsedChartBean lastUsed = chartBeans.getLastUsedChartBean();
        System.out.println("Last used: " + lastUsed.getJForexPeriod() + ", " + lastUsed.getOfferSide() + ", "
                + lastUsed.getTimePeriodPresentationType());
    }
}
