package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.dds2.greed.agent.strategy.tester.IStrategyRunner.FeedDataListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the feeds that the strategies of a runner subscribe to, by strategy and feed.
 */
public class FeedDataListeners {
    /**
     * Concurrent maps and copy-on-write lists let listeners be added or removed while another
     * thread iterates a feed's list; the iteration sees the list as it was when it started.
     */
    private final Map<IJFRunnable<?>, Map<IFeedDescriptor, List<FeedDataListener>>> listeners = new ConcurrentHashMap<>();

    public void add(IJFRunnable<?> strategy, IFeedDescriptor feedDescriptor, FeedDataListener listener) {
        // The strategy's map and the feed's list are created on the first add only; adding the
        // same listener twice keeps two entries.
        listeners.computeIfAbsent(strategy, s -> new ConcurrentHashMap<>())
                .computeIfAbsent(feedDescriptor, d -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void remove(IJFRunnable<?> strategy, IFeedDescriptor feedDescriptor, FeedDataListener listener) {
        // Entries are never dropped, so after the last listener is removed, get returns an empty
        // list rather than null.
        List<FeedDataListener> feedListeners = get(strategy, feedDescriptor);
        if (feedListeners != null) {
            feedListeners.remove(listener);
        }
    }

    /**
     * Whether a strategy of the runner listens to the feed.
     */
    public boolean has(IFeedDescriptor feedDescriptor) {
        for (Map<IFeedDescriptor, List<FeedDataListener>> strategyListeners : listeners.values()) {
            List<FeedDataListener> feedListeners = strategyListeners.get(feedDescriptor);
            // An empty list left behind by remove counts as no listener.
            if (feedListeners != null && !feedListeners.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The strategy's listeners of the feed; null when none was ever added.
     */
    public List<FeedDataListener> get(IJFRunnable<?> strategy, IFeedDescriptor feedDescriptor) {
        Map<IFeedDescriptor, List<FeedDataListener>> strategyListeners = listeners.get(strategy);
        return strategyListeners != null ? strategyListeners.get(feedDescriptor) : null;
    }
}
