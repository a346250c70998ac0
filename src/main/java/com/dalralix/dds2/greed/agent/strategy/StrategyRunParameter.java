package com.dalralix.dds2.greed.agent.strategy;

/**
 * A parameter a strategy is run with: the name of its field and its value.
 */
public class StrategyRunParameter {
    private final String name;
    private final Object value;

    /**
     * Neither the name nor the value is checked for null.
     */
    public StrategyRunParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
