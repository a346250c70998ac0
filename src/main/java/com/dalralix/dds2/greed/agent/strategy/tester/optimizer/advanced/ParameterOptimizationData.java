/*
 * Carries the settings of one parameter optimization run. These are the parameters keyed by name,
 * the optimization type, the batch size, the genetic algorithm percentage, the Monte Carlo
 * coefficient, a drop-down value and whether to show a heat map. The constructor stores each
 * argument as given, with no checks or defaults.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizationType;

import java.util.Map;

public class ParameterOptimizationData {

    /**
     * The constructor does not read this; batchSize is taken from its argument.
     */
    public static final int DEFAULT_BATCH_SIZE = 100;
    public final Map<String, OptimizationParameter> parameters;
    public final double dropDown;
    public final int batchSize;
    public final int geneticAlgorithmPercentToProcess;
    public final int montecarloCoefficient;
    public final OptimizationType optimizationType;
    public final boolean showHeatmap;

    public ParameterOptimizationData(Map<String, OptimizationParameter> parameters, double dropDown, int batchSize, int geneticAlgorithmPercentToProcess,
            int montecarloCoefficient, OptimizationType optimizationType, boolean showHeatmap) {

        this.parameters = parameters;
        this.dropDown = dropDown;
        this.batchSize = batchSize;
        this.geneticAlgorithmPercentToProcess = geneticAlgorithmPercentToProcess;
        this.montecarloCoefficient = montecarloCoefficient;
        this.optimizationType = optimizationType;
        this.showHeatmap = showHeatmap;
    }
}
