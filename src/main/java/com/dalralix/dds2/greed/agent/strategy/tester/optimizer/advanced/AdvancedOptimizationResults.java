/*
 * Collects optimization results keyed by the preset that produced them and exposes them through
 * IAdvancedOptimizationResults. Equality and hashing follow the contents of that map.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerPreset;
import com.dalralix.dds2.greed.util.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

public class AdvancedOptimizationResults implements IAdvancedOptimizationResults {

    /**
     * A second result added under an equal preset replaces the first.
     */
    private Map<OptimizerPreset, AdvancedOptimizationResult> results = new HashMap<>();
    
    public void addAdvancedOptimizationResult(OptimizerPreset preset, AdvancedOptimizationResult advancedOptimizationResult) {
        results.put(preset, advancedOptimizationResult);
    }
    
    @Override
    public Map<OptimizerPreset, AdvancedOptimizationResult> getAdvancedOptimizationResult() {
        // Returns the live map, so changes a caller makes to it show up here.
        return results;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdvancedOptimizationResults that = (AdvancedOptimizationResults) o;

        // Comparison of the two maps is delegated to ObjectUtils.equalMaps.
        if (!ObjectUtils.equalMaps(results, that.results)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = results != null ? results.hashCode() : 0;
        return result;
    }
}
