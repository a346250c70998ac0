/*
 * Carries an indicator's settings between the chart and storage as an immutable bean: every field
 * is final and set once by a constructor, and there are no setters. The full constructor takes
 * each value as stored. The second constructor reads what an IndicatorWrapper holds and leaves the
 * look and visibility settings it lacks null or false, so the defaults apply. Arrays, lists and
 * sets are kept and returned by reference, so their contents can still change.
 */
package com.dalralix.charts.persistence;

import com.dalralix.api.IChartObject;
import com.dalralix.api.IIndicators.AppliedPrice;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.DisplayMode;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.api.indicators.LevelInfo;
import com.dalralix.api.indicators.OutputParameterInfo.DrawingStyle;
import com.dalralix.charts.data.datacache.JForexPeriod;

import java.awt.Color;
import java.util.List;
import java.util.Set;

/**
 * The stored settings of one indicator of a chart: its name and id, the sub panel it is drawn in,
 * its inputs and optional parameters, the look of its outputs, its drawings and levels, and the
 * feed it is calculated on when that is not the chart's. Null arrays and values mean the
 * indicator's own defaults.
 */
public class IndicatorBean {
    private final String name;
    private final int id;
    private final int subPanelId;
    private final int displayOrder;
    private final OfferSide[] sidesForTicks;
    private final AppliedPrice[] appliedPricesForCandles;
    private final int[] parentIndicatorIds;
    private final int[] parentIndicatorOutputIndexes;
    /**
     * The elements are typed Object, so each optional parameter keeps its own runtime type.
     */
    private final Object[] optParams;
    /**
     * The arrays from here through outputsDisplayOrder describe the outputs. Among them, the
     * wrapper constructor fills only showOutputs, drawingStyles and outputShifts; the rest stay
     * null.
     */
    private final Color[] outputColors;
    private final Color[] outputColors2;
    private final boolean[] showValuesOnChart;
    private final boolean[] showPopupInfo;
    private final boolean[] showOutputs;
    private final float[] opacityAlphas;
    private final DrawingStyle[] drawingStyles;
    private final int[] lineWidths;
    private final int[] outputShifts;
    private final int[] outputsDisplayOrder;
    /**
     * Kept by reference, so changes made to the list elsewhere show here.
     */
    private final List<IChartObject> chartObjects;
    private final List<LevelInfo> levelInfoList;
    private final Instrument instrument;
    private final Period period;
    private final JFTimeZone timeZone;
    private final OfferSide offerSide;
    private final DisplayMode displayMode;
    private final boolean recalculateOnNewCandleOnly;
    /**
     * Null when none are stored; the wrapper constructor always passes null.
     */
    private final Set<JForexPeriod> showingPeriods;
    /**
     * False from the wrapper constructor, as is highlightTimePeriodZone.
     */
    private final boolean hidden;
    private final Period basePeriod;
    private final boolean highlightTimePeriodZone;

    /**
     * id and subPanelId arrive as Integer but are stored as int, so passing null for either throws
     * NullPointerException on unboxing. Every other reference argument may be null and is kept
     * without a copy.
     */
    public IndicatorBean(String name, Integer id, Integer subPanelId, int displayOrder, OfferSide[] sidesForTicks,
            AppliedPrice[] appliedPricesForCandles, int[] parentIndicatorIds, int[] parentIndicatorOutputIndexes,
            Object[] optParams, Color[] outputColors, Color[] outputColors2, boolean[] showValuesOnChart,
            boolean[] showPopupInfo, boolean[] showOutputs, float[] opacityAlphas, DrawingStyle[] drawingStyles,
            int[] lineWidths, int[] outputShifts, int[] outputsDisplayOrder, List<IChartObject> chartObjects,
            List<LevelInfo> levelInfoList, Instrument instrument, Period period, JFTimeZone timeZone,
            OfferSide offerSide, DisplayMode displayMode, boolean recalculateOnNewCandleOnly,
            Set<JForexPeriod> showingPeriods, boolean hidden, Period basePeriod, boolean highlightTimePeriodZone) {
        this.name = name;
        this.id = id;
        this.subPanelId = subPanelId;
        this.displayOrder = displayOrder;
        this.sidesForTicks = sidesForTicks;
        this.appliedPricesForCandles = appliedPricesForCandles;
        this.parentIndicatorIds = parentIndicatorIds;
        this.parentIndicatorOutputIndexes = parentIndicatorOutputIndexes;
        this.optParams = optParams;
        this.outputColors = outputColors;
        this.outputColors2 = outputColors2;
        this.showValuesOnChart = showValuesOnChart;
        this.showPopupInfo = showPopupInfo;
        this.showOutputs = showOutputs;
        this.opacityAlphas = opacityAlphas;
        this.drawingStyles = drawingStyles;
        this.lineWidths = lineWidths;
        this.outputShifts = outputShifts;
        this.outputsDisplayOrder = outputsDisplayOrder;
        this.chartObjects = chartObjects;
        this.levelInfoList = levelInfoList;
        this.instrument = instrument;
        this.period = period;
        this.timeZone = timeZone;
        this.offerSide = offerSide;
        this.displayMode = displayMode;
        this.recalculateOnNewCandleOnly = recalculateOnNewCandleOnly;
        this.showingPeriods = showingPeriods;
        this.hidden = hidden;
        this.basePeriod = basePeriod;
        this.highlightTimePeriodZone = highlightTimePeriodZone;
    }

    /**
     * The settings of an indicator as the chart holds it; it is shown in the order of its id.
     */
    public IndicatorBean(IndicatorWrapper wrapper) {
        // The wrapper's id is passed twice, once as the id and once as the display order. The time
        // zone is null, and the feed's instrument, period, side and base period come straight from
        // the wrapper. A null id or sub panel id from the wrapper throws during unboxing.
        this(wrapper.getName(), wrapper.getId(), wrapper.getSubPanelId(), wrapper.getId(),
            wrapper.getOfferSidesForTicks(), wrapper.getAppliedPricesForCandles(), wrapper.getParentIndicatorIds(),
            wrapper.getParentIndicatorOutputIndexes(), wrapper.getOptParams(), null, null, null, null,
            wrapper.getShowOutputs(), null, wrapper.getDrawingStyles(), null, wrapper.getOutputShifts(), null,
            wrapper.getChartObjects(), wrapper.getLevelInfoList(), wrapper.getInstrument(), wrapper.getPeriod(), null,
            wrapper.getOfferSide(), wrapper.getDisplayMode(), wrapper.isRecalculateOnNewCandleOnly(), null, false,
            wrapper.getBasePeriod(), false);
    }

    public String getName() {
        return name;
    }

    /**
     * An int, so it is never null, even though the constructor receives an Integer.
     */
    public int getId() {
        return id;
    }

    public int getSubPanelId() {
        return subPanelId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Returns the stored array, not a copy, so a write into it changes this bean; the other array
     * getters behave the same way.
     */
    public OfferSide[] getSidesForTicks() {
        return sidesForTicks;
    }

    public AppliedPrice[] getAppliedPricesForCandles() {
        return appliedPricesForCandles;
    }

    public int[] getParentIndicatorIds() {
        return parentIndicatorIds;
    }

    public int[] getParentIndicatorOutputIndexes() {
        return parentIndicatorOutputIndexes;
    }

    public Object[] getOptParams() {
        return optParams;
    }

    public Color[] getOutputColors() {
        return outputColors;
    }

    public Color[] getOutputColors2() {
        return outputColors2;
    }

    public boolean[] getShowValuesOnChart() {
        return showValuesOnChart;
    }

    public boolean[] getShowPopupInfo() {
        return showPopupInfo;
    }

    public boolean[] getShowOutputs() {
        return showOutputs;
    }

    public float[] getOpacityAlphas() {
        return opacityAlphas;
    }

    public DrawingStyle[] getDrawingStyles() {
        return drawingStyles;
    }

    public int[] getLineWidths() {
        return lineWidths;
    }

    public int[] getOutputShifts() {
        return outputShifts;
    }

    public int[] getOutputsDisplayOrder() {
        return outputsDisplayOrder;
    }

    /**
     * Returns the same list the constructor received; for a bean built from a wrapper, that is the
     * list the wrapper's getChartObjects returned.
     */
    public List<IChartObject> getChartObjects() {
        return chartObjects;
    }

    public List<LevelInfo> getLevelInfoList() {
        return levelInfoList;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * Null when the bean is built from a wrapper.
     */
    public JFTimeZone getTimeZone() {
        return timeZone;
    }

    public OfferSide getOfferSide() {
        return offerSide;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public boolean isRecalculateOnNewCandleOnly() {
        return recalculateOnNewCandleOnly;
    }

    /**
     * Null when the bean is built from a wrapper, so callers must not assume an empty set.
     */
    public Set<JForexPeriod> getShowingPeriods() {
        return showingPeriods;
    }

    public boolean isHidden() {
        return hidden;
    }

    public Period getBasePeriod() {
        return basePeriod;
    }

    public boolean isHighlightTimePeriodZone() {
        return highlightTimePeriodZone;
    }
}
