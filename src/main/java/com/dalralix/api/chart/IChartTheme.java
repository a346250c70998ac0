package com.dalralix.api.chart;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * The look of a chart: a named set of colours, text fonts and line strokes.
 */
public interface IChartTheme {

    /**
     * The parts of a chart that have a colour. A theme without a DEFAULT colour is incomplete.
     */
    enum ColoredElement {
        DEFAULT, BACKGROUND, GRID, AXIS_LABEL, CANDLE_BULL, CANDLE_BEAR, LINE, ODD_ROW, EVEN_ROW, HT_EQUITY, HT_BALANCE, HT_PROFIT_LOSS
    }

    /**
     * The texts of a chart that have a font.
     */
    enum TextElement {
        DEFAULT, AXIS, INDICATOR_LEGEND
    }

    /**
     * The lines of a chart that have a stroke; BASIC_STROKE is the plain line they start from.
     */
    enum StrokeElement {
        /**
         * Only these three lines have a stroke; the other elements have only a colour.
         */
        GRID_STROKE, CANDLE_STROKE, LINE_STROKE;

        /**
         * One shared stroke 1 wide for all elements; BasicStroke has no setters, so sharing it
         * cannot change other lines.
         */
        public static final BasicStroke BASIC_STROKE = new BasicStroke(1f);
    }

    String getName();

    /**
     * Null when the theme has no colour for the element.
     */
    Color getColor(ColoredElement element);

    BasicStroke getStroke(StrokeElement element);
}
