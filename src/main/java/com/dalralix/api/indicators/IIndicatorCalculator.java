package com.dalralix.api.indicators;

/**
 * A parent indicator calculation whose output another indicator takes as its input
 * (IndicatorInput); the client calculates no indicator on another's output, so nothing implements
 * it.
 */
interface IIndicatorCalculator {
}
