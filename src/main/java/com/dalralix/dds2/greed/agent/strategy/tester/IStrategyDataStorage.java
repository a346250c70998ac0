/*
 * Accepts time-stamped bid, ask and volume values and can be closed.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

public interface IStrategyDataStorage {
	void put(long time, double bid, double ask, double volume);
	void close();
}
