package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.ITimedData;
import com.dalralix.api.JFException;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHistoricalTesterDataManager;

/**
 * The run of a test, as the feeds a strategy subscribes to reach it.
 */
public interface IStrategyRunner {

    /**
     * Receives the items of a feed on the test's thread; what it throws stops the test as the
     * strategy's own exceptions do.
     */
    interface FeedDataListener {
        void onFeedData(ITimedData data) throws JFException;
    }

    IHistoricalTesterDataManager getDataManager();

    void addFeedDataListener(IFeedDescriptor feedDescriptor, FeedDataListener listener);

    void removeFeedDataListener(IFeedDescriptor feedDescriptor, FeedDataListener listener);

    boolean hasFeedDataListeners(IFeedDescriptor feedDescriptor);
}
