/*
 * Pairs one preset of strategy parameter values with the profit or loss recorded for it.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerPreset;

public class AdvancedOptimizationResult {
    
    public OptimizerPreset strategyParameters;
    public double          profitLoss;
    /**
     * Not set by the constructor, so it starts false.
     */
    public boolean isSkipped;

    public AdvancedOptimizationResult(OptimizerPreset strategyParameters, double profitLoss) {
        this.strategyParameters = strategyParameters;
        this.profitLoss = profitLoss;
    }
}
