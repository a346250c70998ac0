/*
 * Immutable level settings whose equality and hash cover all six fields, so a level read back from
 * stored settings equals one built with the same label, value, style, colour, width and opacity.
 * Only the value has a getter.
 */
package com.dalralix.api.indicators;

import com.dalralix.api.indicators.OutputParameterInfo.DrawingStyle;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

/**
 * A horizontal level drawn over an indicator: its label, value and look. Settings store it
 * serialized.
 */
public class LevelInfo implements Serializable {
    /**
     * Fixed at 1, so levels serialized earlier still deserialize after compatible field changes;
     * changing it makes stored settings unreadable.
     */
    private static final long serialVersionUID = 1L;

    private final String label;
    private final double value;
    private final DrawingStyle drawingStyle;
    private final Color color;
    private final int lineWidth;
    private final float opacity;

    public LevelInfo(String label, double value, DrawingStyle drawingStyle, Color color, int lineWidth, float opacity) {
        this.label = label;
        this.value = value;
        this.drawingStyle = drawingStyle;
        this.color = color;
        this.lineWidth = lineWidth;
        this.opacity = opacity;
    }

    public double getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LevelInfo)) {
            return false;
        }
        LevelInfo other = (LevelInfo) o;
        // Double.compare and Float.compare make a NaN value equal to itself, where == would not.
        // The enum style is compared by identity.
        return Objects.equals(label, other.label) && Double.compare(value, other.value) == 0
                && drawingStyle == other.drawingStyle && Objects.equals(color, other.color)
                && lineWidth == other.lineWidth && Float.compare(opacity, other.opacity) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal levels always hash alike.
        return Objects.hash(label, value, drawingStyle, color, lineWidth, opacity);
    }
}
