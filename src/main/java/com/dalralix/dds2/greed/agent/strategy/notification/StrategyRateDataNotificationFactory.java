/*
 * Holds one notification manager per feed kind behind a lazily made singleton. The tick, kagi,
 * line-break and renko managers are their own classes and take the provider passed to the private
 * constructor. Candles, point-and-figure columns, range bars and tick bars share
 * StrategyFeedNotificationManager, each set up with its DataType, a loader method of the
 * historical tester data manager and the listener method to call. getInstance is the only caller
 * of the constructor and passes null, so none of the eight managers gets a provider from here.
 */
package com.dalralix.dds2.greed.agent.strategy.notification;

import com.dalralix.api.DataType;
import com.dalralix.api.feed.IBarFeedListener;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedPointAndFigureListener;
import com.dalralix.api.impl.connect.IFeedRangeBarListener;
import com.dalralix.api.impl.connect.IFeedTickBarListener;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.agent.strategy.notification.kagi.IStrategyKagiNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.notification.kagi.StrategyKagiNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.notification.nlinebreak.IStrategyLineBreakNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.notification.nlinebreak.StrategyLineBreakNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.notification.renko.IStrategyRenkoNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.notification.renko.StrategyRenkoNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.notification.tick.IStrategyTickNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.notification.tick.StrategyTickNotificationManager;

/**
 * The notification managers of the feed kinds, one of each, over the client's feed data provider.
 */
public final class StrategyRateDataNotificationFactory {
    /**
     * Set once under the class lock of getInstance and read only there.
     */
    private static StrategyRateDataNotificationFactory instance;

    private final IStrategyTickNotificationManager tickNotificationManager;
    private final IStrategyKagiNotificationManager kagiNotificationManager;
    private final IStrategyLineBreakNotificationManager lineBreakNotificationManager;
    private final IStrategyRenkoNotificationManager renkoNotificationManager;
    /**
     * Field initializers run before the constructor body and use no provider. Candle listeners get
     * the instrument, period and side from the descriptor because the live CandleData built in
     * newCandle holds only the time, prices and volume.
     */
    private final IStrategyNotificationManager<IBarFeedListener, CandleData, IFeedDescriptor> candleNotificationManager =
            new StrategyFeedNotificationManager<>(DataType.TIME_PERIOD_AGGREGATION,
                    (dataManager, descriptor, from, to) -> dataManager.createCandlesLoader(descriptor, from, to),
                    (listener, descriptor, candle) -> listener.onBar(descriptor.getInstrument(), descriptor.getPeriod(),
                            descriptor.getOfferSide(), candle));
    /**
     * The unbound method reference fits Delivery as (listener, descriptor, bar) ->
     * listener.onPointAndFigureBar(descriptor, bar); the range-bar and tick-bar managers below use
     * the same form.
     */
    private final IStrategyNotificationManager<IFeedPointAndFigureListener, IPointAndFigure, PointAndFigureFeedDescriptor> pointAndFigureNotificationManager =
            new StrategyFeedNotificationManager<>(DataType.POINT_AND_FIGURE, (dataManager, descriptor, from, to) -> dataManager.createPointAndFiguresLoader(descriptor, from, to),
                    IFeedPointAndFigureListener::onPointAndFigureBar);
    private final IStrategyNotificationManager<IFeedRangeBarListener, IRangeBar, RangeBarFeedDescriptor> priceRangeNotificationManager =
            new StrategyFeedNotificationManager<>(DataType.PRICE_RANGE_AGGREGATION, (dataManager, descriptor, from, to) -> dataManager.createRangeBarsLoader(descriptor, from, to),
                    IFeedRangeBarListener::onRangeBar);
    /**
     * Tick bars (DataType.TICK_BAR) are handled here, apart from the tick manager above, which is
     * its own class.
     */
    private final IStrategyNotificationManager<IFeedTickBarListener, ITickBar, TickBarFeedDescriptor> tickBarNotificationManager =
            new StrategyFeedNotificationManager<>(DataType.TICK_BAR, (dataManager, descriptor, from, to) -> dataManager.createTickBarsLoader(descriptor, from, to),
                    IFeedTickBarListener::onTickBar);

    /**
     * Private, so instances come only from getInstance.
     */
    private StrategyRateDataNotificationFactory(FeedDataProvider feedDataProvider) {
        tickNotificationManager = new StrategyTickNotificationManager(feedDataProvider);
        kagiNotificationManager = new StrategyKagiNotificationManager(feedDataProvider);
        lineBreakNotificationManager = new StrategyLineBreakNotificationManager(feedDataProvider);
        renkoNotificationManager = new StrategyRenkoNotificationManager(feedDataProvider);
    }

    /**
     * The managers take the default feed data provider when they need it, so the factory can be
     * made before the client connects.
     */
    public static synchronized StrategyRateDataNotificationFactory getInstance() {
        // Synchronized, so concurrent first calls make a single instance; the null provider passed
        // here holds for as long as that instance is kept.
        if (instance == null) {
            instance = new StrategyRateDataNotificationFactory(null);
        }
        return instance;
    }

    /**
     * Each getter returns the field set at construction, so every caller shares the same manager
     * instances.
     */
    public IStrategyTickNotificationManager getTickNotificationManager() {
        return tickNotificationManager;
    }

    public IStrategyKagiNotificationManager getKagiNotificationManager() {
        return kagiNotificationManager;
    }

    public IStrategyLineBreakNotificationManager getNLineBreakNotificationManager() {
        return lineBreakNotificationManager;
    }

    public IStrategyRenkoNotificationManager getRenkoNotificationManager() {
        return renkoNotificationManager;
    }

    /**
     * Typed over IFeedDescriptor, so any descriptor compiles; one whose period data type is not
     * TIME_PERIOD_AGGREGATION gets a message from validateJForexPeriodFields.
     */
    public IStrategyNotificationManager<IBarFeedListener, CandleData, IFeedDescriptor> getCandleNotificationManager() {
        return candleNotificationManager;
    }

    public IStrategyNotificationManager<IFeedPointAndFigureListener, IPointAndFigure, PointAndFigureFeedDescriptor> getPointAndFigureNotificationManager() {
        return pointAndFigureNotificationManager;
    }

    public IStrategyNotificationManager<IFeedRangeBarListener, IRangeBar, RangeBarFeedDescriptor> getPriceRangeNotificationManager() {
        return priceRangeNotificationManager;
    }

    public IStrategyNotificationManager<IFeedTickBarListener, ITickBar, TickBarFeedDescriptor> getTickBarNotificationManager() {
        return tickBarNotificationManager;
    }
}
