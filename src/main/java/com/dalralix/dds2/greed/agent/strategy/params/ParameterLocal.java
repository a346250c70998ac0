/*
 * Holds a parameter's field name, declared type and value; valueOf checks a candidate value
 * against a field before making one. Equality and hashing use only the name and the value, so two
 * parameters that differ only in their recorded type are equal.
 */
package com.dalralix.dds2.greed.agent.strategy.params;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * The value of one @Configurable field of a strategy, by the field's name, as a preset keeps it.
 */
public class ParameterLocal {
    private final String id;
    private final Class<?> type;
    private final Object value;

    public ParameterLocal(String id, Class<?> type, Object value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    /**
     * Null when the value cannot be held by the field of that owner.
     */
    public static ParameterLocal valueOf(Field field, Object owner, Object value) {
        Class<?> type = field.getType();
        // Null passes only for non-primitive fields; any other value must be an instance of the
        // boxed type, e.g. Integer 5 fits an int field but Long 5L yields null.
        if (value == null ? type.isPrimitive() : !box(type).isInstance(value)) {
            return null;
        }
        return new ParameterLocal(field.getName(), type, value);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        // A one-element array of a primitive type holds that type's default, which Array.get
        // returns boxed, so int gives Integer.
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0).getClass();
    }

    public String getId() {
        return id;
    }

    public Class<?> getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParameterLocal)) {
            return false;
        }
        ParameterLocal other = (ParameterLocal) o;
        return id.equals(other.id) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, value);
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
