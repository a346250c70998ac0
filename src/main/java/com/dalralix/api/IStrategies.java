/*
 * Starts strategies from a file or an instance, and stops them by id or all together.
 */
package com.dalralix.api;

import java.io.File;
import java.util.Map;

/**
 * Starts and stops other strategies from within a strategy.
 */
public interface IStrategies {

    /**
     * The file form also takes configurable values by name; both forms return a long.
     */
    long startStrategy(File jfxFile, IStrategyListener listener, Map<String, Object> configurables, boolean fullAccess) throws JFException;

    long startStrategy(IStrategy instance, IStrategyListener listener, boolean fullAccess) throws JFException;

    void stopStrategy(long strategyId) throws JFException;

    void stopAll() throws JFException;
}
