package com.dalralix.dds2.greed.agent.strategy.notification;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.dds2.greed.agent.strategy.tester.IStrategyRunner;
import com.dalralix.dds2.greed.util.INotificationUtils;

/**
 * Delivers the data of one feed kind to the listeners a strategy subscribes.
 */
public interface IStrategyNotificationManager<L, B, FD extends IFeedDescriptor> {

    /**
     * In a test: the feed's items reach the listener on the test's thread, in time order with the
     * test's other data.
     *
     * @throws IllegalArgumentException when the descriptor does not describe this feed kind
     */
    void subscribeToBarsFeedForHistoricalTester(IJFRunnable<?> strategy, IStrategyRunner strategyRunner, FD feedDescriptor,
            L listener, IStrategyExceptionHandler exceptionHandler, StrategyTaskManager taskManager,
            JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils);

    /**
     * Drops every test subscription of the listener, whatever its descriptor; an unknown listener
     * is ignored.
     */
    void unsubscribeFromBarsFeedForHistoricalTester(IJFRunnable<?> strategy, IStrategyRunner strategyRunner, L listener);

    /**
     * Live, in the client: each completed item of the feed reaches the listener on the strategy's
     * thread, through the strategy's processor.
     *
     * @throws IllegalArgumentException when the descriptor does not describe this feed kind
     */
    void subscribeToBarsFeed(IJFRunnable<?> strategy, FD feedDescriptor, L listener, IStrategyExceptionHandler exceptionHandler,
            StrategyTaskManager taskManager, JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils);

    /**
     * Drops every live subscription of the listener and detaches it from the live feed; an unknown
     * listener is ignored.
     */
    void unsubscribeFromBarsFeed(IJFRunnable<?> strategy, L listener);
}
