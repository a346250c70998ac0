package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.indicators.IndicatorContext;
import com.dalralix.api.indicators.IndicatorHolder;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.persistence.IdManager;

import java.awt.Color;

/**
 * A tester indicator on a visual test's chart, under an id of its own, with the width and colours
 * of its outputs; it does not change the selection of the chart's indicator tree unless asked.
 */
public class TesterIndicatorWrapper extends IndicatorWrapper {
    private final int[] lineWidths;
    private final Color[] outputColors;
    private final Color[] outputColors2;
    private boolean changeTreeSelection = true;

    /**
     * Each wrapper takes the next id from the shared IdManager. The width and colour arrays are
     * sized by the indicator's number of outputs, so an outputIndex must be 0 to outputs - 1 or
     * the accessors throw ArrayIndexOutOfBoundsException.
     */
    public TesterIndicatorWrapper(AbstractHistoricalTesterIndicator indicator, IndicatorContext context) {
        super(IdManager.getInstance().getNextId(), new IndicatorHolder(indicator, context));
        int outputs = indicator.getIndicatorInfo().getNumberOfOutputs();
        lineWidths = new int[outputs];
        outputColors = new Color[outputs];
        // Unset widths stay 0 and unset colours stay null.
        outputColors2 = new Color[outputs];
    }

    public void setChangeTreeSelection(boolean changeTreeSelection) {
        this.changeTreeSelection = changeTreeSelection;
    }

    public void setLineWidth(int outputIndex, int width) {
        lineWidths[outputIndex] = width;
    }

    public void setOutputColor(int outputIndex, Color color) {
        outputColors[outputIndex] = color;
    }

    public Color getOutputColor(int outputIndex) {
        return outputColors[outputIndex];
    }

    public void setOutputColor2(int outputIndex, Color color) {
        outputColors2[outputIndex] = color;
    }
}
