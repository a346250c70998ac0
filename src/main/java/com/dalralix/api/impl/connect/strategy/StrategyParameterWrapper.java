/*
 * Gives one strategy parameter a name and a value from one of two sources. A local strategy's
 * parameter wraps a configurable field of a live object and reads it again on each call. A remote
 * strategy's parameter wraps a message and keeps the value it carried.
 */
package com.dalralix.api.impl.connect.strategy;

import com.dalralix.api.strategy.IStrategyParameter;
import com.dalralix.dds3.transport.msg.jss.StrategyParameter;

import java.lang.reflect.Field;

/**
 * A strategy's parameter, read from its configurable field or from a remote strategy's
 * parameter message.
 */
public class StrategyParameterWrapper implements IStrategyParameter {
    private final String name;
    private final Field field;
    private final Object owner;
    private final Object value;

    /**
     * The value is the field's when asked.
     */
    public StrategyParameterWrapper(Field field, Object owner) {
        this.name = field.getName();
        this.field = field;
        this.owner = owner;
        // Left null because getValue reads the field instead.
        this.value = null;
    }

    public StrategyParameterWrapper(StrategyParameter parameter) {
        this.name = parameter.getId();
        this.field = null;
        this.owner = null;
        this.value = parameter.getValue();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        // A null field marks a parameter built from a message, whose value never changes.
        if (field == null) {
            return value;
        }
        try {
            // Configurable fields may be private, so access is forced before the read.
            field.setAccessible(true);
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Parameter " + name + " cannot be read: " + e, e);
        }
    }
}
