package com.dalralix.api;

/**
 * An object drawn on a chart, known by its key.
 */
public interface IChartObject {

    String getKey();
}
