/*
 * Prepares each strategy of an optimization batch. For every bean it fills the history's
 * in-progress candles for the given instruments from the feed provider, then attaches the strategy
 * to its engine and the engine's data to the test report.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FillInProgressCandlesTask extends StrategyOptimizerTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(FillInProgressCandlesTask.class);
    private Set<Instrument> instruments;
    private IFeedDataProvider feedDataProvider;

    public FillInProgressCandlesTask(List<OptimizerStrategyBean> strategyData, Set<Instrument> instruments, IFeedDataProvider feedDataProvider) {
        super(strategyData);
        this.instruments = instruments;
        this.feedDataProvider = feedDataProvider;
    }

    @Override
    public Void call() throws Exception {
        for (OptimizerStrategyBean data : strategyData) {
            try {
                data.history.fillCurrentCandles(instruments, feedDataProvider);
            } catch (DataCacheException e) {
                // A data cache failure is only logged. The engine and report of that bean are
                // still set up, and the loop continues with the other beans.
                LOGGER.error(e.getMessage(), e);
            }
            // The strategy is attached to the engine before the report reads custodian data from
            // that engine.
            data.engine.setStrategy(data.strategy);
            data.testerReport.setTesterCustodianData(data.engine);
        }
        return null;
    }
}
