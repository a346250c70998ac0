/*
 * Starts every strategy of an optimization batch in list order, injecting dependencies before
 * calling onStart with the strategy's context. The first failure is reported to the runner's
 * exception handling and progress listener, the runner's threads are stopped, and the remaining
 * strategies are not started.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.impl.StrategyDependencyProvider;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;

import java.util.List;

class ExecuteOnStartTask extends StrategyOptimizerTask {
    private OptimizationBatchRunner runner;

    public ExecuteOnStartTask(List<OptimizerStrategyBean> strategyData, OptimizationBatchRunner runner) {
        super(strategyData);
        this.runner = runner;
    }

    @Override
    public Void call() throws Exception {
        for (OptimizerStrategyBean data : strategyData) {
            try {
                // Injection must come before onStart, so the strategy's dependencies are in place
                // when it starts.
                StrategyDependencyProvider.inject((IJFRunnable) data.strategy, data.context);
                data.strategy.onStart(data.context);
            } catch (Throwable th) {
                runner.handleException(th, "Strategy tester"); //$NON-NLS-1$
                runner.exceptionHandler.onException(1L, IStrategyExceptionHandler.Source.ON_START, th);

                // Loading is reported as unsuccessful, with the start time passed as the reached
                // time. Errors that are not Exceptions are passed as null.
                runner.progressListener.loadingFinished(false, runner.from, runner.to, runner.from, th instanceof Exception ? (Exception) th : null);

                runner.stopThreads(null);
                return null;
            }
        }
        return null;
    }
}
