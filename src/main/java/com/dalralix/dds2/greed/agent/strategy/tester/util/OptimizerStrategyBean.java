/*
 * Carries the state of one strategy run inside an optimization. The constructor builds an
 * optimizer account from the tester bean's account and panel, then a report seeded with the
 * strategy name, date range, that account's deposit and the parameter values as strings. init must
 * run next: it builds the tester custodian and the tester config around one shared orders
 * provider, takes history from the config and seeds it with the first ticks. After the run,
 * setOptimizationResults records the deposit change as the run's result. The other public fields
 * are not set in this class.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.util;

import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.impl.execution.ScienceWaitForUpdate;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.dds2.greed.agent.strategy.tester.AbstractStrategyRunner;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterConfig;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterCustodian;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterHistory;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterOrdersProvider;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerAccount;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerPreset;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerReportData;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.TesterBean;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResult;
import com.dalralix.dds2.greed.util.INotificationUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Holds the state of a single strategy run within an optimization.
 */
public class OptimizerStrategyBean {

    public TesterBean testerBean;
    public IStrategy strategy;
    public long startTime;
    public long timeoutMillis;
    public OptimizerReportData testerReport;
    public OptimizerPreset preset;

    /**
     * context, engine and history stay null until init runs.
     */
    public TesterConfig context;
    public TesterCustodian engine;
    public TesterHistory history;
    public boolean suspended = false;
    public ScienceWaitForUpdate waitForUpdate;
    public Future<Void> waitFuture;
    public String[] statesToWait;
    public AdvancedOptimizationResult advancedOptimizationResult;
    public OptimizerAccount optimizerAccount;

    public OptimizerStrategyBean(TesterBean testerBean,
                                 IStrategy strategy,
                                 List<String[]> valuesAsString, OptimizerPreset preset) {
        this.testerBean = testerBean;
        this.strategy = strategy;
        this.preset = preset;

        this.optimizerAccount = new OptimizerAccount(testerBean.account, testerBean.optimizerPanel);
        // Runs before getDeposit is read for the report below, so the report's initial deposit is
        // taken after this update.
        optimizerAccount.update5SecDelayedValues();

        this.testerReport = new OptimizerReportData(testerBean.strategyName,
                testerBean.from,
                testerBean.to,
                this.optimizerAccount.getDeposit(),
                valuesAsString,
                testerBean.optimizerPanel,
                testerBean.currencyPrecision);
    }


    public void init(IFeedDataProvider feedDataProvider,
                     TesterFeedDataProvider testerFeedDataProvider,
                     Map<Instrument, ITick> firstTicks,
                     INotificationUtils notificationUtils,
                     AbstractStrategyRunner abstractStrategyRunner,
                     boolean isFullAccessGranted,
                     ILoadingProgressListener progressListener,
                     Map<Instrument, Double> minTradableAmounts,
                     IStrategyExceptionHandler exceptionHandler) {

        // One orders provider instance is given to both the custodian and the config, so they
        // share the same order state.
        TesterOrdersProvider testerOrdersProvider = new TesterOrdersProvider();

        engine = new TesterCustodian(testerBean.instruments,
                testerBean.instrumentsForConversion,
                minTradableAmounts,
                notificationUtils,
                testerBean.from,
                optimizerAccount,
                firstTicks,
                testerReport,
                abstractStrategyRunner,
                testerOrdersProvider,
                exceptionHandler);

        // The custodian built just above is passed in first. Several arguments are null for an
        // optimizer run.
        context = new TesterConfig(
                engine,
                notificationUtils,
                isFullAccessGranted,
                null,
                testerBean.executionControl,
                testerOrdersProvider,
                progressListener,
                abstractStrategyRunner,
                optimizerAccount,
                strategy,
                feedDataProvider,
                null,
                testerFeedDataProvider,
                null,
                testerReport
            );

        // History comes from the config, so this must follow the config's construction. Every
        // first tick is set in history, whether or not its instrument is used only for conversion.
        this.history = context.getHistory();

        history.setFirstTicks(firstTicks);

        // report last ticks only for instruments that are not used just for conversion
        for (Map.Entry<Instrument, ITick> entry : firstTicks.entrySet()) {
            if (!testerBean.instrumentsForConversion.contains(entry.getKey())) {
                testerReport.setLastTick(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Computes the result only once, and a result that is already set is left unchanged. The value
     * is finish deposit minus initial deposit: for example, 10000 growing to 10500 gives 500.
     */
    public void setOptimizationResults() {
        if (advancedOptimizationResult == null) {
            advancedOptimizationResult = new AdvancedOptimizationResult(
                    preset, testerReport.getFinishDeposit() - testerReport.getInitialDeposit());
        }
    }

}
