package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.dds2.greed.agent.strategy.tester.IStrategyRunner.FeedDataListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the feeds that the strategies of a runner subscribe to, by feed.
 */
public class FeedDataListeners {
    private final Map<IFeedDescriptor, List<FeedDataListener>> listeners = new ConcurrentHashMap<>();

    public void add(IFeedDescriptor feedDescriptor, FeedDataListener listener) {
        listeners.computeIfAbsent(feedDescriptor, d -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void remove(IFeedDescriptor feedDescriptor, FeedDataListener listener) {
        List<FeedDataListener> feedListeners = listeners.get(feedDescriptor);
        if (feedListeners != null) {
            feedListeners.remove(listener);
        }
    }

    public boolean has(IFeedDescriptor feedDescriptor) {
        List<FeedDataListener> feedListeners = listeners.get(feedDescriptor);
        return feedListeners != null && !feedListeners.isEmpty();
    }

    /**
     * The listeners of the feed; null when none was ever added.
     */
    public List<FeedDataListener> get(IFeedDescriptor feedDescriptor) {
        return listeners.get(feedDescriptor);
    }
}
