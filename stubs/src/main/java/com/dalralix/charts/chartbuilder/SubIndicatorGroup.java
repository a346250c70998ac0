package com.dalralix.charts.chartbuilder;

import com.dalralix.api.indicators.IndicatorWrapper;

import java.util.List;

/**
 * Stand-in for the platform chart window's indicator sub-panel: its id and the indicators it
 * shows on one value scale.
 */
public class SubIndicatorGroup {
    private final int subWindowId;
    private final List<IndicatorWrapper> basicSubIndicators;

    public SubIndicatorGroup(int subWindowId, List<IndicatorWrapper> basicSubIndicators) {
        this.subWindowId = subWindowId;
        this.basicSubIndicators = basicSubIndicators;
    }

    public int getSubWindowId() {
        return subWindowId;
    }

    public List<IndicatorWrapper> getBasicSubIndicators() {
        return basicSubIndicators;
    }
}
