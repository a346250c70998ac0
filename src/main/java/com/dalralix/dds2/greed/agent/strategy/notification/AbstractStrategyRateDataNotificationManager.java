package com.dalralix.dds2.greed.agent.strategy.notification;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.ITimedData;
import com.dalralix.api.JFException;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.dds2.greed.agent.strategy.tester.IStrategyRunner;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHTFlowDataCreator;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHistoricalTesterDataManager;
import com.dalralix.dds2.greed.util.INotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers the data of one feed kind to the listeners strategies subscribe. In a test, the
 * subscription adds the feed's loader to the test's data manager, and the test hands each item of
 * the feed to the listener through onBar. Live, the listener's wrapper joins the live feed of the
 * kind (addLiveInProgressBarListener) and posts each completed item to the strategy's thread.
 *
 * @param <L> the strategy's listener
 * @param <LL> the listener of the bar in progress
 * @param <W> the wrapper of both
 * @param <B> the bar the listener receives
 * @param <D> the item the feed's loader makes
 * @param <C> the feed's loader in a test
 * @param <FD> the feed's descriptor
 */
public abstract class AbstractStrategyRateDataNotificationManager<L, LL, W extends AbstractLiveBarFeedListenerWrapper<L, LL>, B,
        D extends ITimedData, C extends IHTFlowDataCreator<D>, FD extends IFeedDescriptor>
        implements IStrategyNotificationManager<L, B, FD> {

    private final FeedDataProvider feedDataProvider;
    /**
     * Test subscriptions by listener. A listener may hold several, one per subscribe call, and
     * unsubscribing drops all of them at once. Guarded by the map itself.
     */
    private final Map<L, List<Subscription>> subscriptions = new HashMap<>();
    /**
     * Live wrappers by listener, with the same rules. Subscribing a listener twice to one feed
     * gives two wrappers, so each item reaches it twice.
     */
    private final Map<L, List<W>> liveSubscriptions = new HashMap<>();

    protected AbstractStrategyRateDataNotificationManager(FeedDataProvider feedDataProvider) {
        this.feedDataProvider = feedDataProvider;
    }

    private class Subscription {
        final FD feedDescriptor;
        final IStrategyRunner.FeedDataListener dataListener;
        final C creator;

        Subscription(FD feedDescriptor, IStrategyRunner.FeedDataListener dataListener, C creator) {
            this.feedDescriptor = feedDescriptor;
            this.dataListener = dataListener;
            this.creator = creator;
        }
    }

    protected FeedDataProvider getFeedDataProvider() {
        // Looked up on each call, so a manager made with null uses whatever the default instance
        // is at that time.
        return feedDataProvider != null ? feedDataProvider : FeedDataProvider.getDefaultInstance();
    }

    /**
     * Strategies run in this client only.
     */
    protected boolean isRemoteRun() {
        return false;
    }

    /**
     * Null when the period describes this feed kind, else what is wrong with it.
     */
    protected abstract String validateJForexPeriodFields(JForexPeriod jForexPeriod);

    protected abstract W createListenerWrapper(FD feedDescriptor, L listener, IStrategyExceptionHandler exceptionHandler,
            StrategyTaskManager taskManager, JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils);

    protected abstract void addLiveInProgressBarListener(FD feedDescriptor, W listenerWrapper);

    protected abstract void removeLiveInProgressBarListener(W listenerWrapper);

    protected abstract void onBar(W listenerWrapper, FD feedDescriptor, B bar) throws JFException;

    protected abstract C createdDataLoader(IHistoricalTesterDataManager dataManager, FD feedDescriptor, long from, long to);

    protected abstract JForexPeriod createJForexPeriod(FD feedDescriptor);

    @Override
    @SuppressWarnings("unchecked")
    public void subscribeToBarsFeedForHistoricalTester(IJFRunnable<?> strategy, IStrategyRunner strategyRunner, FD feedDescriptor,
            L listener, IStrategyExceptionHandler exceptionHandler, StrategyTaskManager taskManager,
            JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils) {
        // Checked before anything is added, so a rejected descriptor leaves no loader, listener or
        // record behind.
        String error = validateJForexPeriodFields(createJForexPeriod(feedDescriptor));
        if (error != null) {
            throw new IllegalArgumentException(error);
        }
        W listenerWrapper = createListenerWrapper(feedDescriptor, listener, exceptionHandler, taskManager, strategyProcessor,
                notificationUtils);
        IHistoricalTesterDataManager dataManager = strategyRunner.getDataManager();
        // The loader spans the whole test range of the data manager.
        C creator = createdDataLoader(dataManager, feedDescriptor, dataManager.getFrom(), dataManager.getTo());
        // A loader of an equal descriptor already added stays, and its items reach this listener too.
        dataManager.addDataCreator(creator);
        // Runs on the test's thread; what onBar throws goes to the runner. The cast is unchecked:
        // the items are taken to be of type B.
        IStrategyRunner.FeedDataListener dataListener = data -> onBar(listenerWrapper, feedDescriptor, (B) data);
        strategyRunner.addFeedDataListener(strategy, feedDescriptor, dataListener);
        synchronized (subscriptions) {
            subscriptions.computeIfAbsent(listener, l -> new ArrayList<>())
                    .add(new Subscription(feedDescriptor, dataListener, creator));
        }
    }

    /**
     * The feed's loader leaves the test with its last listener.
     */
    @Override
    public void unsubscribeFromBarsFeedForHistoricalTester(IJFRunnable<?> strategy, IStrategyRunner strategyRunner, L listener) {
        List<Subscription> removed;
        synchronized (subscriptions) {
            // Removed under the lock; the runner is called outside it.
            removed = subscriptions.remove(listener);
        }
        if (removed == null) {
            // An unknown listener, or a second unsubscribe, does nothing.
            return;
        }
        for (Subscription subscription : removed) {
            strategyRunner.removeFeedDataListener(strategy, subscription.feedDescriptor, subscription.dataListener);
            // The listener is removed first, so this sees only the remaining listeners of the
            // descriptor, whichever strategy added them.
            if (!strategyRunner.hasFeedDataListeners(subscription.feedDescriptor)) {
                strategyRunner.getDataManager().removeDataCreator(subscription.creator);
            }
        }
    }

    @Override
    public void subscribeToBarsFeed(IJFRunnable<?> strategy, FD feedDescriptor, L listener, IStrategyExceptionHandler exceptionHandler,
            StrategyTaskManager taskManager, JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils) {
        String error = validateJForexPeriodFields(createJForexPeriod(feedDescriptor));
        if (error != null) {
            throw new IllegalArgumentException(error);
        }
        W listenerWrapper = createListenerWrapper(feedDescriptor, listener, exceptionHandler, taskManager, strategyProcessor,
                notificationUtils);
        // Attached before being recorded; if attaching throws, nothing is recorded.
        addLiveInProgressBarListener(feedDescriptor, listenerWrapper);
        synchronized (liveSubscriptions) {
            liveSubscriptions.computeIfAbsent(listener, l -> new ArrayList<>()).add(listenerWrapper);
        }
    }

    @Override
    public void unsubscribeFromBarsFeed(IJFRunnable<?> strategy, L listener) {
        List<W> removed;
        synchronized (liveSubscriptions) {
            removed = liveSubscriptions.remove(listener);
        }
        if (removed != null) {
            for (W listenerWrapper : removed) {
                removeLiveInProgressBarListener(listenerWrapper);
            }
        }
    }
}
