package com.dalralix.api;

/**
 * A drawing on a chart, such as a line or a label, known by its key.
 */
public interface IChartObject {

    String getKey();

    /**
     * The kind of drawing; its name is stored with the drawing's settings.
     */
    Enum<?> getType();
}
