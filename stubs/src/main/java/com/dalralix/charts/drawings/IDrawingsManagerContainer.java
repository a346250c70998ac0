package com.dalralix.charts.drawings;

import java.awt.Component;
import java.awt.Point;

/**
 * Stand-in for the platform chart window's drawings of its panels.
 */
public interface IDrawingsManagerContainer {
    /**
     * Selects the drawings of the panel that lie inside the rectangle of the two points, and
     * only those.
     */
    void selectDrawingsInArea(Component component, Point first, Point second, int subPanelId);
}
