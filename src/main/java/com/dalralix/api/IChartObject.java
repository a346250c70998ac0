package com.dalralix.api;

/**
 * An object drawn on a chart, known by its key.
 */
public interface IChartObject {

    String getKey();

    /**
     * The kind of drawing; its name is stored with the drawing's settings.
     */
    Enum<?> getType();
}
