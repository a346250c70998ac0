/*
 * Callback receiving the event when the runner removes a strategy.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

public interface StrategyOptimizerListener {
	void strategyRemoved(StrategyOptimizerEvent event);
}
