/*
 * Fluent holder of a widget's position. It starts at LEFT, and position returns the same object,
 * so calls chain after newInstance.
 */
package com.dalralix.api.plugins.widget;

/**
 * Where a plug-in's widget goes in the platform's window.
 */
public class WidgetProperties {

    public enum Position {
        LEFT, BOTTOM
    }

    private Position position = Position.LEFT;

    public static WidgetProperties newInstance() {
        return new WidgetProperties();
    }

    public WidgetProperties position(Position position) {
        this.position = position;
        return this;
    }

    public Position getPosition() {
        return position;
    }
}
