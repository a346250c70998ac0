/*
 * Tracks a preset's current and last saved parameter lists; isModified compares them element by
 * element through ParameterLocal.equals.
 */
package com.dalralix.dds2.greed.agent.strategy.preset;

import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of parameter values of a strategy. It is modified while its parameters differ from
 * those of its last saved state.
 */
public class JFRunnablePreset {
    private final String id;
    private final String name;
    private List<ParameterLocal> parameters;
    private List<ParameterLocal> savedParameters;

    public JFRunnablePreset(String id, String name, List<ParameterLocal> parameters) {
        this.id = id;
        this.name = name;
        this.parameters = new ArrayList<>(parameters);
        // Both fields share one list, so a new preset starts unmodified; for isModified to see a
        // change, it must go through setParameters, which swaps in a new list.
        this.savedParameters = this.parameters;
    }

    public JFRunnablePreset(JFRunnablePreset preset) {
        this.id = preset.id;
        this.name = preset.name;
        // Shares both lists with the source instead of copying them; a later setParameters on
        // either preset replaces only that preset's field.
        this.parameters = preset.parameters;
        this.savedParameters = preset.savedParameters;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ParameterLocal> getParameters() {
        return parameters;
    }

    public void setParameters(List<ParameterLocal> parameters) {
        this.parameters = new ArrayList<>(parameters);
    }

    public boolean isModified() {
        return !parameters.equals(savedParameters);
    }

    public void saveCurrentState() {
        // Points at the current list again, so isModified stays false until the next
        // setParameters.
        savedParameters = parameters;
    }

    @Override
    public String toString() {
        return name;
    }
}
