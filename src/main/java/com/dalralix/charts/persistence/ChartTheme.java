/*
 * Keeps one color, one font and one stroke per theme element in EnumMaps, filled through the
 * setters. Fonts and strokes fall back to fixed defaults when unset; colors have no fallback.
 */
package com.dalralix.charts.persistence;

import com.dalralix.api.chart.IChartTheme;
import com.dalralix.service.IAppearanceThemeManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.EnumMap;
import java.util.Map;

/**
 * A chart theme that can be changed. Fonts are kept for the standard zoom; a text without a font
 * of its own takes the plain dialog font, a line without a stroke the basic stroke.
 */
public class ChartTheme implements IChartTheme {

    /**
     * This is the shared fallback for every text element that has no font set.
     */
    private static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 11);

    private final String name;
    private final Map<ColoredElement, Color> colors = new EnumMap<ColoredElement, Color>(ColoredElement.class);
    private final Map<TextElement, Font> fonts = new EnumMap<TextElement, Font>(TextElement.class);
    private final Map<StrokeElement, BasicStroke> strokes = new EnumMap<StrokeElement, BasicStroke>(StrokeElement.class);

    public ChartTheme(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Color getColor(ColoredElement element) {
        // Returns null for an element with no color set, so callers must supply their own
        // fallback.
        return colors.get(element);
    }

    public void setColor(ColoredElement element, Color color) {
        colors.put(element, color);
    }

    public Font getFont(TextElement element, IAppearanceThemeManager.ZoomMode zoomMode) {
        // One font is kept per element, and the zoom mode does not pick a different entry.
        Font font = fonts.get(element);
        return font == null ? DEFAULT_FONT : font;
    }

    public void setFont(TextElement element, Font font, IAppearanceThemeManager.ZoomMode zoomMode) {
        // Replaces any font the element had; EnumMap rejects a null element with
        // NullPointerException.
        fonts.put(element, font);
    }

    public void setFont(TextElement element, Font font) {
        // Stores under the standard zoom, which is the same single slot the three-argument setter
        // uses.
        setFont(element, font, IAppearanceThemeManager.ZoomMode.STANDARD);
    }

    @Override
    public BasicStroke getStroke(StrokeElement element) {
        BasicStroke stroke = strokes.get(element);
        // A stroke stored as null also yields the basic stroke, because get returns null in both
        // cases.
        return stroke == null ? StrokeElement.BASIC_STROKE : stroke;
    }

    public void setStroke(StrokeElement element, BasicStroke stroke) {
        strokes.put(element, stroke);
    }
}
