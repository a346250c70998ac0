/*
 * Carries a tick loading method with the optional period and side of the candles that ticks are
 * made from. It also holds two settings, a price difference and a time interval, that are set
 * after construction, and a short text form.
 */
package com.dalralix.charts.data.datacache.customticks.data;

import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;

public class CustomTicksLoadingDescriptor implements ICustomTicksLoadingDescriptor {
    private final CustomTicksLoadingMethod customTicksLoadingMethod;
    private final Period period;
    private final OfferSide offerSide;
    /**
     * Stays 0 until setPriceDifferenceInPips is called; the same holds for the interval below.
     */
    private double priceDifferenceInPips;
    private long timeIntervalBetweenTicks;

    public CustomTicksLoadingDescriptor(CustomTicksLoadingMethod customTicksLoadingMethod) {
        // The one-argument form leaves both period and side null.
        this(customTicksLoadingMethod, null, null);
    }

    public CustomTicksLoadingDescriptor(CustomTicksLoadingMethod customTicksLoadingMethod, Period period, OfferSide offerSide) {
        this.customTicksLoadingMethod = customTicksLoadingMethod;
        this.period = period;
        this.offerSide = offerSide;
    }

    @Override
    public CustomTicksLoadingMethod getCustomTicksLoadingMethod() {
        return customTicksLoadingMethod;
    }

    @Override
    public Period getPeriod() {
        return period;
    }

    @Override
    public OfferSide getOfferSide() {
        return offerSide;
    }

    @Override
    public double getPriceDifferenceInPips() {
        return priceDifferenceInPips;
    }

    public void setPriceDifferenceInPips(double priceDifferenceInPips) {
        this.priceDifferenceInPips = priceDifferenceInPips;
    }

    @Override
    public long getTimeIntervalBetweenTicks() {
        return timeIntervalBetweenTicks;
    }

    public void setTimeIntervalBetweenTicks(long timeIntervalBetweenTicks) {
        this.timeIntervalBetweenTicks = timeIntervalBetweenTicks;
    }

    @Override
    public String toString() {
        // The side is printed only together with the period. CLOSE_TICK with a null period gives
        // "CLOSE_TICK", even when a side was passed.
        return customTicksLoadingMethod + (period != null ? " " + period + " " + offerSide : "");
    }
}
