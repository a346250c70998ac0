package com.dalralix.api.feed;

import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.system.ITesterClient.InterpolationMethod;

/**
 * Where price-aggregation bars take their prices from: from all ticks, or from candles of a period
 * split into ticks by an interpolation method.
 */
public enum DataInterpolationDescriptor {
    /** Every tick. */
    ALL_TICKS(Period.TICK, null),
    /** The default source, which is every tick. */
    DEFAULT(Period.TICK, null);

    /**
     * Both constants hold Period.TICK and no method, so they differ only by name; descriptors
     * compare them with ==, so DEFAULT and ALL_TICKS make unequal descriptors.
     */
    private final Period interpolateFromPeriod;
    private final InterpolationMethod interpolationMethod;

    DataInterpolationDescriptor(Period interpolateFromPeriod, InterpolationMethod interpolationMethod) {
        this.interpolateFromPeriod = interpolateFromPeriod;
        this.interpolationMethod = interpolationMethod;
    }

    /**
     * The period of the data the bars of the given box size and reversal are built from.
     */
    public Period getInterpolateFromPeriod(PriceRange priceRange, ReversalAmount reversalAmount) {
        // Gives the constant's period whatever the box size and reversal passed.
        return interpolateFromPeriod;
    }

    /**
     * How the candles are split into ticks; null when the bars are built from ticks.
     */
    public InterpolationMethod getInterpolationMethod() {
        return interpolationMethod;
    }
}
