/*
 * Yields optimization strategy beans batch by batch while hasNext is true, and reports separately
 * the beans that were skipped.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;

import java.util.List;

public interface IOptimizationStrategyIterator {
    boolean hasNext();

    List<OptimizerStrategyBean> getNextBatch();

    public List<OptimizerStrategyBean> getSkippedBeans();
}
