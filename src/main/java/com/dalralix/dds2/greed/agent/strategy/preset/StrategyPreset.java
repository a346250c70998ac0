/*
 * Adds no state of its own; it is the preset type that StrategyPresetsController makes and reads.
 */
package com.dalralix.dds2.greed.agent.strategy.preset;

import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;

import java.util.List;

/**
 * A preset of a strategy's parameters.
 */
public class StrategyPreset extends JFRunnablePreset {

    public StrategyPreset(String id, String name, List<ParameterLocal> parameters) {
        super(id, name, parameters);
    }

    public StrategyPreset(StrategyPreset preset) {
        super(preset);
    }
}
