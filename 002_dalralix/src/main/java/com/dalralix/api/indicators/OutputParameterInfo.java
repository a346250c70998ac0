package com.dalralix.api.indicators;

/**
 * An output of an indicator and the type of its array.
 */
public class OutputParameterInfo {
    public enum Type {
        DOUBLE, INT, OBJECT, CANDLE
    }

    private final String name;
    private final Type type;

    public OutputParameterInfo(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }
}
