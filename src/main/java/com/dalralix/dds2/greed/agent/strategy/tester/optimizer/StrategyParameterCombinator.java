/*
 * Builds the Cartesian product of the optimization parameters as presets, one parameter at a time
 * in map iteration order. Each step replaces the accumulated list with a new list: the first
 * parameter gives one preset per value, and each later parameter copies every existing preset once
 * per value. A parameter whose values list is null adds its name mapped to null to every preset.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StrategyParameterCombinator {

	public static List<OptimizerPreset> getCombinations(Map<String, OptimizationParameter> allParamValues) {
		return getCombinationsLoops(allParamValues);
	}

	/**
	 * In the case of 1,2,3 parameters it returns
	 * {1,2,3}-{1,2}-{1} => 
	 * {1,1,1} {2,1,1} {3,1,1} {1,2,1} {2,2,1} {3,2,1}
	 */
	private static List<OptimizerPreset> getCombinationsLoops(
			Map<String, OptimizationParameter> allParamValues) {
		List<OptimizerPreset> result = new LinkedList<OptimizerPreset>();
		for (String fieldName : allParamValues.keySet()) {
			List<OptimizerPreset> mapList = new LinkedList<OptimizerPreset>();
			OptimizationParameter values = allParamValues.get(fieldName);
			if (values == null) {
				result = mapList;
				continue;
			}
			if (values.values == null) {
				if (result.size() < 1) {
					OptimizerPreset preset = create(fieldName, null);
					mapList.add(preset);
				} else {
					for (OptimizerPreset res : result) {
						OptimizerPreset preset = StrategyParameterCombinator.add(fieldName, null, res);
						mapList.add(preset);
					}
				}
				// mapList replaces result, so each preset now carries this parameter with a null value.
				result = mapList;
				continue;
			}
			// The outer loop runs over values and the inner over existing presets, so earlier
			// parameters change fastest. With a={1,2} then b={x,y}, the result is
			// {1,x},{2,x},{1,y},{2,y}: 2×2 = 4 presets.
			for (Variable variable : values.values) {
				if (result.size() < 1) {
					OptimizerPreset optimizerPreset = create(fieldName, variable);
					mapList.add(optimizerPreset);
				} else {
					for (OptimizerPreset preset : result) {
						OptimizerPreset optimizerPreset = StrategyParameterCombinator.add(fieldName, variable, preset);
						mapList.add(optimizerPreset);
					}
				}
			}
			result = mapList;
		}
		return result;
	}

	private static OptimizerPreset create(String fieldName, Variable variable) {
		HashMap<String, Variable> map = new HashMap<String, Variable>();
		map.put(fieldName, variable);
		return new OptimizerPreset(map);
	}

	private static OptimizerPreset add(String fieldName, Variable variable,
			OptimizerPreset preset) {
		// Copies the existing preset's map before adding the field, so presets already built stay
		// unchanged and each combination is separate.
		HashMap<String, Variable> map = new HashMap<String, Variable>(preset.parameterValues);
		map.put(fieldName, variable);
		return new OptimizerPreset(map);
	}

	
}
