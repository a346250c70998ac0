package com.dalralix.dds2.greed.agent.strategy.notification;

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
    private static StrategyRateDataNotificationFactory instance;

    private final IStrategyTickNotificationManager tickNotificationManager;
    private final IStrategyKagiNotificationManager kagiNotificationManager;
    private final IStrategyLineBreakNotificationManager lineBreakNotificationManager;
    private final IStrategyRenkoNotificationManager renkoNotificationManager;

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
        if (instance == null) {
            instance = new StrategyRateDataNotificationFactory(null);
        }
        return instance;
    }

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
}
