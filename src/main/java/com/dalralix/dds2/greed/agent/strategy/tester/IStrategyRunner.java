package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHistoricalTesterDataManager;
import com.dalralix.dds2.greed.agent.strategy.tester.listener.TesterMouseEventsSupportManager;

import java.util.Set;

/**
 * The run of a test, as the feeds a strategy subscribes to reach it.
 */
public interface IStrategyRunner {

    /**
     * Receives the items of a feed on the test's thread; what it throws stops the test as the
     * strategy's own exceptions do.
     */
    interface FeedDataListener {
        /**
         * The exception propagates to the caller that delivers the feed.
         */
        void onFeedData(ITimedData data) throws JFException;
    }

    IHistoricalTesterDataManager getDataManager();

    /**
     * The listener gets the feed's items of the strategy's test only.
     */
    void addFeedDataListener(IJFRunnable<?> strategy, IFeedDescriptor feedDescriptor, FeedDataListener listener);

    /**
     * Takes the same strategy, feed and listener that were given to addFeedDataListener.
     */
    void removeFeedDataListener(IJFRunnable<?> strategy, IFeedDescriptor feedDescriptor, FeedDataListener listener);

    /**
     * Whether a strategy of the run listens to the feed.
     */
    boolean hasFeedDataListeners(IFeedDescriptor feedDescriptor);

    /**
     * The strategy's ticks and bars are of these instruments from now on; with lock set, its
     * subscription stays as long as the strategy runs.
     */
    void subscribeInstruments(TesterConfig context, Set<Instrument> instruments, boolean lock);

    /**
     * The counterpart of subscribeInstruments, for the same strategy's context.
     */
    void unsubscribeInstruments(TesterConfig context, Set<Instrument> instruments);

    /**
     * The feed data provider the test's history reads.
     */
    IFeedDataProvider getFeedDataProvider();

    TesterMouseEventsSupportManager getMouseEventsSupportManager();
}
