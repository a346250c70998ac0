package com.dalralix.examples;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.chartbuilder.ChartBuilder;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.change.CacheChangeTracker;
import com.dalralix.charts.dataprovider.CombinedCandlesManager;
import com.dalralix.charts.dataprovider.CombinedTickBarManager;
import com.dalralix.charts.dataprovider.ICombinedDataManager;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Logs in as Starter does, with auto-login, then opens a chart window of the instrument's feed:
 * one-minute bid candles with an SMA and the accelerator oscillator in a sub-panel, and 10-tick
 * bars with the same, each through a combined data manager over the client's feed data provider.
 * New quotes move the last bar. Three drawings lie on the oscillator's zero line; a Shift-drag in
 * the sub-panel selects those inside the rectangle, Escape ends the selection. Arguments: user
 * name, password, cache folder, instrument.
 */
public class ChartExample {
    private static final int SMA_ID = 1;
    private static final int AC_ID = 2;

    public static void main(String[] args) throws Exception {
        String user = args.length > 0 ? args[0] : "user";
        String password = args.length > 1 ? args[1] : "secret";
        String cache = args.length > 2 ? args[2] : "/tmp/dalralix/cache";
        Instrument instrument = Instrument.fromString(args.length > 3 ? args[3] : "EUR/USD");
        if (!RemoteStorageExplorerExample.login(user, password, cache)) {
            return;
        }
        FeedDataProvider feedDataProvider = FeedDataProvider.getDefaultInstance();
        TimedDataDescriptor candles = descriptor(DataType.TIME_PERIOD_AGGREGATION, instrument, Period.ONE_MIN);
        TimedDataDescriptor tickBars = descriptor(DataType.TICK_BAR, instrument, IFeedDescriptor.DEFAULT_BASE_PERIOD);
        tickBars.setTickBarSize(TickBarSize.valueOf(10));
        SwingUtilities.invokeLater(() -> {
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(instrument + " 1 Min", chart(new CombinedCandlesManager(candles, 100, Long.MAX_VALUE,
                    feedDataProvider, new CacheChangeTracker())).getComponent());
            tabs.addTab(instrument + " 10 Ticks", chart(new CombinedTickBarManager(tickBars, 100, Long.MAX_VALUE,
                    feedDataProvider, new CacheChangeTracker())).getComponent());
            JFrame frame = new JFrame("Chart");
            frame.getContentPane().add(tabs);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }

    private static TimedDataDescriptor descriptor(DataType dataType, Instrument instrument, Period period) {
        TimedDataDescriptor descriptor = new TimedDataDescriptor();
        descriptor.setDataType(dataType);
        descriptor.setInstrument(instrument);
        descriptor.setOfferSide(OfferSide.BID);
        descriptor.setPeriod(period);
        descriptor.setFilter(Filter.NO_FILTER);
        return descriptor;
    }

    private static IndicatorWrapper indicator(int id, String name, Object... optParams) {
        return new IndicatorWrapper(id, IndicatorsProvider.getInstance().getIndicatorHolder(name, null,
                NotificationUtilsProvider.getNotificationUtils(), null), optParams);
    }

    /**
     * The chart window of the manager, with the drawings added once its first bars are shown.
     */
    private static ChartBuilder chart(ICombinedDataManager<?, ?, ?> manager) {
        IndicatorWrapper sma = indicator(SMA_ID, "SMA", 10);
        IndicatorWrapper accelerator = indicator(AC_ID, "AC2", 5, 34);
        manager.addIndicator(sma);
        manager.addIndicator(accelerator);
        manager.setActive(true);
        ChartBuilder chart = new ChartBuilder(manager, sma, accelerator, 100);
        Timer drawings = new Timer(200, null);
        drawings.addActionListener(e -> {
            if (chart.getBars().length >= 60) {
                for (int back : new int[] {55, 35, 15}) {
                    chart.getDrawingsManager().addDrawing(ChartBuilder.SUB_PANEL_ID, chart.getBars()[chart.getBars().length - back].getTime(), 0);
                }
                drawings.stop();
            }
        });
        drawings.start();
        chart.refresh();
        return chart;
    }
}
