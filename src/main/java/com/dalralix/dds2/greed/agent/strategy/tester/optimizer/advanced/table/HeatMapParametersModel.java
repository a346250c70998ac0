/*
 * Tracks up to two selected names from a parameter map and reports changes through two callbacks.
 * The pair listener runs when the selection reaches two names that differ from the last reported
 * pair, and the data-updated runnable runs after every accepted change. The constructor preselects
 * the first two keys in the map's iteration order before any listener is set, so that selection is
 * not reported.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.ParameterPair;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

class HeatMapParametersModel {

    private final Map<String, OptimizationParameter> optimizationParameters;
    private final Set<String> selectedValues;
    /**
     * Null until the first pair is reported; removals do not clear it.
     */
    private ParameterPair lastPair;

    private Consumer<ParameterPair> onPairChangedListener;
    private Runnable onDataUpdated;

    HeatMapParametersModel(Map<String, OptimizationParameter> optimizationParameters) {
        this.optimizationParameters = optimizationParameters;
        selectedValues = new HashSet<>();

        int count = 0;
        for (String parameterName: optimizationParameters.keySet()) {
            selectedValues.add(parameterName);
            // The loop stops after two keys; a map with fewer keys leaves fewer names selected.
            if (++count >= 2) {
                break;
            }
        }
    }

    void addListeners(Consumer<ParameterPair> onPairChangedListener, Runnable onDataUpdated) {
        this.onPairChangedListener = onPairChangedListener;
        this.onDataUpdated = onDataUpdated;
    }

    /**
     * Returns the live set, so callers see later changes.
     */
    Set<String> getSelectedParameters() {
        return selectedValues;
    }

    /**
     * Returns the whole parameter map as given, regardless of the selection.
     */
    Map<String, OptimizationParameter> getSelectedOptimizationParameters() {
        return optimizationParameters;
    }

    void selectValue(String value) {
        // A third name is rejected without running any callback.
        if (selectedValues.size() >= 2) {
            return;
        }
        selectedValues.add(value);

        // Adding a name that is already selected leaves the size unchanged, so no pair is built.
        if (selectedValues.size() == 2) {
            ParameterPair pair = new ParameterPair(selectedValues);
            // After {A, B} is reported, unchecking B and checking it again rebuilds the same pair,
            // so the pair listener is not called again.
            if (!pair.equals(lastPair)) {
                lastPair = pair;
                if (onPairChangedListener != null) {
                    onPairChangedListener.accept(pair);
                }
            }
        }

        if (onDataUpdated != null) {
            onDataUpdated.run();
        }
    }

    void removeSelection(String value) {
        selectedValues.remove(value);
        if (onDataUpdated != null) {
            onDataUpdated.run();
        }
    }

    void removeAll() {
        selectedValues.clear();
        if (onDataUpdated != null) {
            onDataUpdated.run();
        }
    }

}
