package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.impl.History;

/**
 * The history of a test: the client's history as it stood at the test's time.
 */
public class TesterHistory extends History {

    public TesterHistory(TesterFeedDataProvider testerFeedDataProvider) {
        super(testerFeedDataProvider);
    }
}
