package com.dalralix.dds2.greed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.IHistory;
import com.dalralix.api.Period;
import com.dalralix.api.Unit;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.indicators.IndicatorContext;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.persistence.ChartBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of indicator calculation.
 */
public class IndicatorHelper {
    public static IndicatorContext createIndicatorContext(IHistory history, INotificationUtils notificationUtils) {
        return new IndicatorContext(history, notificationUtils);
    }

    /**
     * A context with no history and no notifications, for indicators made from stored settings.
     */
    public static IndicatorContext createIndicatorContext() {
        return createIndicatorContext(null, null);
    }

    /**
     * The feed of a chart: its first instrument, side and filter, and its period selection.
     */
    public static IFeedDescriptor extractFeedDescriptor(ChartBean chartBean) {
        JForexPeriod jForexPeriod = chartBean.getJForexPeriod();
        // Only the first instrument is used; a chart with an empty instrument array throws
        // ArrayIndexOutOfBoundsException here.
        FeedDescriptor descriptor = new FeedDescriptor(jForexPeriod.getDataType(), chartBean.getInstruments()[0],
                jForexPeriod.getPeriod(), chartBean.getOfferSide(), jForexPeriod.getPriceRange(),
                jForexPeriod.getReversalAmount(), jForexPeriod.getTickBarSize(), chartBean.getFilter());
        // These settings are not constructor arguments, so each is set afterwards; leaving one out
        // drops it from the descriptor.
        descriptor.setTimeSession(jForexPeriod.getTimeSession());
        descriptor.setCreationPoint(jForexPeriod.getCreationPoint());
        descriptor.setLineBreakLookback(jForexPeriod.getLineBreakLookback());
        descriptor.setRenkoType(jForexPeriod.getRenkoType());
        descriptor.setCalculationMethod(jForexPeriod.getCalculationMethod());
        return descriptor;
    }

    /**
     * Periods that indicator parameters once held as ordinals of the predefined periods.
     */
    public static class PeriodParameterMapper {
        public static Period mapToPredefPeriodOrdinal(int ordinal) {
            Period[] periods = Period.values();
            // The result depends on the declaration order of Period, so reordering its constants
            // changes what stored ordinals mean. Out-of-range ordinals, negative ones included,
            // give null and do not throw.
            return ordinal >= 0 && ordinal < periods.length ? periods[ordinal] : null;
        }
    }

    /**
     * The periods an unstable-period indicator may restart on: a day, a week and a month, those
     * longer than the bars' period for time-period bars.
     */
    public static List<Period> getBasePeriods(DataType dataType, Period period) {
        List<Period> basePeriods = new ArrayList<Period>();
        for (Period basePeriod : new Period[] {Period.DAILY, Period.createCustomPeriod(Unit.Week, 1),
                Period.createCustomPeriod(Unit.Month, 1)}) {
            // The period is read only for time-period bars, so it may be null for other data
            // types, which always get all three. Example: for one-day bars only the week and month
            // remain, since the day is not strictly longer.
            if (dataType != DataType.TIME_PERIOD_AGGREGATION || basePeriod.getInterval() > period.getInterval()) {
                basePeriods.add(basePeriod);
            }
        }
        return basePeriods;
    }
}
