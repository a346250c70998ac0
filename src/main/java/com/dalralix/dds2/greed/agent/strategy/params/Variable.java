package com.dalralix.dds2.greed.agent.strategy.params;

import java.util.Objects;

/**
 * One value of a strategy parameter that the optimizer tries; equal when the values are equal.
 */
public class Variable {
    private final Object value;

    public Variable(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object that) {
        return that instanceof Variable && Objects.equals(value, ((Variable) that).value);
    }

    @Override
    public int hashCode() {
        // Null values are allowed: two Variables of null are equal and hash to 0.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
