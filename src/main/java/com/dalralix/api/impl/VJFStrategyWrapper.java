package com.dalralix.api.impl;

/**
 * Wrapper of a downloadable strategy: it has no file, so it goes by the name it is given.
 */
public class VJFStrategyWrapper extends StrategyWrapper {

    /**
     * The name is fixed at construction and is not checked for null.
     */
    private final String name;

    public VJFStrategyWrapper(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
