package com.dalralix.charts.utils;

/**
 * The handles of a drawing on a chart, by which the user drags it.
 */
public enum HandlerRectType {
    /**
     * MOVE is the only handle kind defined here.
     */
    MOVE
}
