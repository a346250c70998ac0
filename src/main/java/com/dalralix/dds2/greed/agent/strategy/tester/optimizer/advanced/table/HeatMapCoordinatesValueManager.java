/*
 * Turns the two parameter names held in a ParameterPair into lists of candidate values for the
 * heat map's X and Y axes, using the values array of each named OptimizationParameter. The
 * constructor builds a default pair from the map's key set, and setParameterPair switches the axes
 * later. Value lists are rebuilt on each call, so they always follow the pair currently set.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.ParameterPair;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class HeatMapCoordinatesValueManager {

    private final Map<String, OptimizationParameter> optimizationParameters;
    private ParameterPair parameterPair;

    HeatMapCoordinatesValueManager(Map<String, OptimizationParameter> optimizationParameters) {
        this.optimizationParameters = optimizationParameters;
        initializeDefaultCoordinateParameters();
    }

    private void initializeDefaultCoordinateParameters() {
        final Set<String> set = optimizationParameters.keySet();
        // Which two keys become X and Y is decided by ParameterPair from the full key set.
        parameterPair = new ParameterPair(set);
    }

    List<Object> getAllXValues() {
        return getAllValuesByFilter(parameterPair.paramX);
    }

    List<Object> getAllYValues() {
        return getAllValuesByFilter(parameterPair.paramY);
    }

    /**
     * Values keep the order of the parameter's values array. A name missing from the map returns
     * null, not an empty list, so callers must check for it.
     */
    private List<Object> getAllValuesByFilter(String filterName) {
        final OptimizationParameter optimizationParameter = optimizationParameters.get(filterName);
        if(optimizationParameter != null) {
            final Variable[] variables = optimizationParameter.values;
            return Arrays.stream(variables).map(Variable::getValue).collect(Collectors.toList());
        }
        return null;
    }

    void setParameterPair(ParameterPair parameterPair) {
        this.parameterPair = parameterPair;
    }

    ParameterPair getParameterPair() {
        return parameterPair;
    }
}
