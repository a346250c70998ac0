package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.api.indicators.Indicators;

/**
 * The indicators of a test, calculated over the test's history, so a value at the test's time
 * uses no later data.
 */
public class TesterIndicators extends Indicators {

    public TesterIndicators(TesterHistory testerHistory) {
        super(testerHistory);
    }

    /**
     * Only the history is passed to the base indicators, so values are calculated from data up to
     * the test's time.
     */
    public TesterIndicators(TesterHistory testerHistory, INotificationUtils notificationUtils, IStrategyRunner strategyRunner) {
        super(testerHistory);
    }
}
