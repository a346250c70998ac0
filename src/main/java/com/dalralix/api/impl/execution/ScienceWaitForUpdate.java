package com.dalralix.api.impl.execution;

import com.dalralix.api.JFException;

/**
 * An order a strategy waits on: whether it changed, or reached one of the states named.
 */
public interface ScienceWaitForUpdate {
    boolean updated();

    /**
     * States are named as strings. With none given, see the implementation.
     */
    boolean updated(String... states) throws JFException;
}
