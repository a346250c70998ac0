package com.dalralix.api.strategy;

/**
 * A configurable parameter of a strategy: its name and value.
 */
public interface IStrategyParameter {

    String getName();

    /**
     * Typed Object, so the caller casts it to the parameter's own type.
     */
    Object getValue();
}
