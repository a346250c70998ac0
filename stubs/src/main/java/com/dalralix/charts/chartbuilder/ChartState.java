package com.dalralix.charts.chartbuilder;

/**
 * Stand-in for the platform chart window's view state: whether the cross cursor is shown.
 */
public class ChartState {
    private volatile boolean mouseCrossCursorVisible;

    public boolean isMouseCrossCursorVisible() {
        return mouseCrossCursorVisible;
    }

    public void setMouseCrossCursorVisible(boolean mouseCrossCursorVisible) {
        this.mouseCrossCursorVisible = mouseCrossCursorVisible;
    }
}
