/*
 * Callbacks for a strategy's start and stop, each given an id and its StrategyNewBean.
 */
package com.dalralix.dds2.greed.agent.strategy.bean;

public interface IJFRunnablesListener {

	public void onStrategyStart(long id, StrategyNewBean jfRunnableBean);
	public void onStrategyStop(long id, StrategyNewBean jfRunnableBean);
	
}
