/*
 * Stand-in for a parameter of a remote strategy: the name of its field and its value.
 */
package com.dalralix.dds3.transport.msg.jss;

import java.io.Serializable;

public class StrategyParameter implements Serializable {
    private final String id;
    private final Object value;

    public StrategyParameter(String id, Object value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public Object getValue() {
        return value;
    }
}
