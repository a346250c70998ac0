package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.ICurrency;
import com.dalralix.api.IDataService;
import com.dalralix.api.IStrategy;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.dds2.greed.util.AbstractCurrencyConverter;
import com.dalralix.dds2.greed.util.INotificationUtils;

/**
 * The data service of a strategy in a test, over the test's history.
 */
public class TesterDataService implements IDataService {
    /**
     * The test's own provider, which keeps data to the test's time, is the one held; the client's
     * feed data provider passed in is not.
     */
    private final TesterFeedDataProvider testerFeedDataProvider;
    private final TesterHistory history;

    public TesterDataService(TesterFeedDataProvider testerFeedDataProvider, IFeedDataProvider feedDataProvider, TesterHistory history,
            IStrategyRunner strategyRunner, INotificationUtils notificationUtils, IStrategy strategy, ICurrency accountCurrency,
            AbstractCurrencyConverter currencyConverter) {
        this.testerFeedDataProvider = testerFeedDataProvider;
        this.history = history;
    }

    /**
     * A test registers no high and low listeners, so none is left to remove.
     */
    @Override
    public void removeAllHighLowListeners() {
    }
}
