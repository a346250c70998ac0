package com.dalralix.api;

/**
 * Hears of changes to a strategy's configurable fields.
 */
public interface ConfigurableChangeListener {
}
