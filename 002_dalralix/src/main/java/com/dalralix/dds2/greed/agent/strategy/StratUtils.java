package com.dalralix.dds2.greed.agent.strategy;

import com.dalralix.dds2.greed.util.RoundUtils;

/**
 * Number helpers for strategies.
 */
public final class StratUtils {

    private StratUtils() {
    }

    /**
     * The value rounded half up to the number of decimal places.
     */
    public static double round(double value, int scale) {
        return RoundUtils.roundHalfUp(value, scale);
    }

    /**
     * The value rounded half to even to the number of decimal places.
     */
    public static double roundHalfEven(double value, int scale) {
        return RoundUtils.roundHalfEven(value, scale);
    }
}
