/*
 * Read access to optimization results, each keyed by the preset that produced it.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerPreset;

import java.util.Map;

public interface IAdvancedOptimizationResults {

    public Map<OptimizerPreset, AdvancedOptimizationResult> getAdvancedOptimizationResult();

}
