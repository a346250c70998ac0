/*
 * Extends the indicator settings with a fixed time of last use, and orders beans newest first with
 * ties broken by name, so beans with equal times still sort in a repeatable order.
 */
package com.dalralix.charts.persistence;

import com.dalralix.api.IChartObject;
import com.dalralix.api.IIndicators.AppliedPrice;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.DisplayMode;
import com.dalralix.api.indicators.LevelInfo;
import com.dalralix.api.indicators.OutputParameterInfo.DrawingStyle;
import com.dalralix.charts.data.datacache.JForexPeriod;

import java.awt.Color;
import java.util.List;
import java.util.Set;

/**
 * The settings an indicator was last added with, kept by name as a template for the next one,
 * with the time of its last use. The most recently used sorts first.
 */
public class LastUsedIndicatorBean extends IndicatorBean implements Comparable<LastUsedIndicatorBean> {
    /**
     * Set once in the constructor and read only by compareTo; the larger value sorts first.
     */
    private final long lastUsedDate;

    public LastUsedIndicatorBean(String name, OfferSide[] sidesForTicks, AppliedPrice[] appliedPricesForCandles,
            Object[] optParams, Color[] outputColors, Color[] outputColors2, boolean[] showValuesOnChart,
            boolean[] showPopupInfo, boolean[] showOutputs, float[] opacityAlphas, DrawingStyle[] drawingStyles,
            int[] lineWidths, int[] outputShifts, int[] outputsDisplayOrder, long lastUsedDate,
            List<IChartObject> chartObjects, List<LevelInfo> levelInfoList, Instrument instrument, Period period,
            JFTimeZone timeZone, OfferSide offerSide, DisplayMode displayMode, boolean recalculateOnNewCandleOnly,
            Set<JForexPeriod> showingPeriods, boolean hidden, Period basePeriod, boolean highlightTimePeriodZone) {
        // The base receives -1 in three positions and null in two that this constructor takes no
        // arguments for; every other argument passes through in order.
        super(name, -1, -1, -1, sidesForTicks, appliedPricesForCandles, null, null, optParams, outputColors,
            outputColors2, showValuesOnChart, showPopupInfo, showOutputs, opacityAlphas, drawingStyles, lineWidths,
            outputShifts, outputsDisplayOrder, chartObjects, levelInfoList, instrument, period, timeZone, offerSide,
            displayMode, recalculateOnNewCandleOnly, showingPeriods, hidden, basePeriod, highlightTimePeriodZone);
        this.lastUsedDate = lastUsedDate;
    }

    @Override
    public int compareTo(LastUsedIndicatorBean other) {
        // The arguments are swapped for a descending order: with this at 200 and other at 100,
        // Long.compare(100, 200) is negative, so this sorts first.
        int byDate = Long.compare(other.lastUsedDate, lastUsedDate);
        // Equal times fall back to ascending name order, so two beans compare as zero only when
        // both time and name match.
        return byDate != 0 ? byDate : getName().compareTo(other.getName());
    }
}
