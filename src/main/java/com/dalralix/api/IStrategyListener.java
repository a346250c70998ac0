package com.dalralix.api;

/**
 * Hears of the strategies that a strategy starts through {@link IStrategies}.
 */
public interface IStrategyListener {
}
