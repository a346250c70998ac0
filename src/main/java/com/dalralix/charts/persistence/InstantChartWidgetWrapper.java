package com.dalralix.charts.persistence;

import java.awt.Dimension;

/**
 * The settings of a chart's instant-order widget: whether it shows, where it stands as fractions
 * of the chart's size, the chart size it was placed in, and which of its parts show.
 */
public class InstantChartWidgetWrapper {
    /**
     * A boolean field starts false, so the widget is hidden until setVisible(true).
     */
    private boolean visible;
    /**
     * The position is stored as fractions of the chart's size. In an 800 by 600 chart, 0.5 and
     * 0.01 come to 400 and 6 pixels.
     */
    private float posX = 0.5f;
    private float posY = 0.01f;
    /**
     * This stays null until a size is set.
     */
    private Dimension cachedParentSize;
    /**
     * Both parts show unless turned off.
     */
    private boolean sentimentIndexVisible = true;
    private boolean daysRangeVisible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public Dimension getCachedParentSize() {
        return cachedParentSize;
    }

    public void setCachedParentSize(Dimension cachedParentSize) {
        this.cachedParentSize = cachedParentSize;
    }

    public boolean isSentimentIndexVisible() {
        return sentimentIndexVisible;
    }

    public void setSentimentIndexVisible(boolean sentimentIndexVisible) {
        this.sentimentIndexVisible = sentimentIndexVisible;
    }

    public boolean isDaysRangeVisible() {
        return daysRangeVisible;
    }

    public void setDaysRangeVisible(boolean daysRangeVisible) {
        this.daysRangeVisible = daysRangeVisible;
    }
}
