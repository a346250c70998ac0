/*
 * A preset maps parameter names to Variable values and copies the given map so later changes to
 * the source don't affect it. equals checks size, then that every key is present with an equal
 * value; hashCode sums key and value hashes, so map order has no effect and nulls are allowed.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class OptimizerPreset {
	public final Map<String, Variable> parameterValues;

	public OptimizerPreset(OptimizerPreset parameterValues) {
		// Makes a shallow copy: the map is new, but the Variable objects are shared with the
		// source.
		this.parameterValues = new HashMap<String, Variable>(parameterValues.parameterValues);
	}
	
	public OptimizerPreset(Map<String, Variable> parameterValues) {
		this.parameterValues = new HashMap<String, Variable>(parameterValues);
	}
	
	@Override
	public boolean equals(Object that) {
		if (this == that) return true;
		if (that == null || getClass() != that.getClass()) return false;
		OptimizerPreset thatPreset = (OptimizerPreset) that;
		if (parameterValues.size() != ((OptimizerPreset) that).parameterValues.size()) {
			return false;
		}
		for (Object key : parameterValues.keySet()) {
			if (thatPreset.parameterValues.containsKey(key) == false) {
				return false;
			}
			if (parameterValues.get(key).equals(thatPreset.parameterValues.get(key)) == false) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = 0;
		for (Map.Entry<String, Variable> entry : parameterValues.entrySet()) {
			result += Objects.hashCode(entry.getKey()) + Objects.hashCode(entry.getValue());
		}
		return result;
	}
	
}
