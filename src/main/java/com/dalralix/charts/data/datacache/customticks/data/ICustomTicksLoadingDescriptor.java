package com.dalralix.charts.data.datacache.customticks.data;

import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;

/**
 * Which ticks a test loads; the period and side are those of the candles that ticks are made
 * from, null when the stored ticks are used.
 */
public interface ICustomTicksLoadingDescriptor {

    CustomTicksLoadingMethod getCustomTicksLoadingMethod();

    Period getPeriod();

    OfferSide getOfferSide();

    /**
     * CustomTicksLoadingDescriptor returns 0 here until it is set; likewise for the tick interval.
     */
    double getPriceDifferenceInPips();

    long getTimeIntervalBetweenTicks();
}
