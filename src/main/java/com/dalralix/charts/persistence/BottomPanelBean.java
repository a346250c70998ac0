/*
 * Stores one integer given at construction and returns it as the panel id.
 */
package com.dalralix.charts.persistence;

public class BottomPanelBean {
    private int presetId;

    public BottomPanelBean(int presetId) {
        this.presetId = presetId;
    }

    public int getPanelId() {
        return presetId;
    }
}
