package com.dalralix.dds2.greed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.IHistory;
import com.dalralix.api.Period;
import com.dalralix.api.Unit;
import com.dalralix.api.indicators.IndicatorContext;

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
     * The periods an unstable-period indicator may restart on: a day, a week and a month, those
     * longer than the bars' period for time-period bars.
     */
    public static List<Period> getBasePeriods(DataType dataType, Period period) {
        List<Period> basePeriods = new ArrayList<Period>();
        for (Period basePeriod : new Period[] {Period.DAILY, Period.createCustomPeriod(Unit.Week, 1),
                Period.createCustomPeriod(Unit.Month, 1)}) {
            if (dataType != DataType.TIME_PERIOD_AGGREGATION || basePeriod.getInterval() > period.getInterval()) {
                basePeriods.add(basePeriod);
            }
        }
        return basePeriods;
    }
}
