/*
 * Event for a strategy removed by an OptimizationBatchRunner. getSource() narrows the return type
 * with a cast, which holds because the constructor only accepts a runner as the source.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.api.IStrategy;

import java.util.EventObject;

public class StrategyOptimizerEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private IStrategy strategy;
	
	public StrategyOptimizerEvent(OptimizationBatchRunner source, IStrategy strategy) {
		super(source);
		this.strategy = strategy;
	}
	
	@Override
	public OptimizationBatchRunner getSource() {
		return (OptimizationBatchRunner)super.getSource();
	}

	public IStrategy getStrategy() {
		return strategy;
	}

}
