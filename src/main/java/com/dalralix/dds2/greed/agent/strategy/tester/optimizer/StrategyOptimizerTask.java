/*
 * Base Callable for optimizer tasks, holding the list of strategy beans the task runs. The field
 * is volatile so other threads calling getStrategyData() see the list reference.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;

import java.util.List;
import java.util.concurrent.Callable;

abstract class StrategyOptimizerTask implements Callable<Void> {

	protected volatile List<OptimizerStrategyBean> strategyData;

	public StrategyOptimizerTask(List<OptimizerStrategyBean> strategyData) {
		this.strategyData = strategyData;
	}

	public List<OptimizerStrategyBean> getStrategyData() {
		return strategyData;
	}
	
}
