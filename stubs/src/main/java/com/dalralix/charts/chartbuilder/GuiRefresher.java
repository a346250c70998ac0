package com.dalralix.charts.chartbuilder;

/**
 * Stand-in for the platform chart window's repainting of its panels.
 */
public interface GuiRefresher {
    void refreshSubContentBySubPanelId(int subPanelId);

    void refreshAllContent();
}
