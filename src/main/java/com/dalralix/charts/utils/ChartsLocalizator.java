package com.dalralix.charts.utils;

import com.dalralix.charts.data.datacache.JForexPeriod;

/**
 * The texts of chart settings shown to the user.
 */
public final class ChartsLocalizator {
    private ChartsLocalizator() {
    }

    /**
     * The short name of a chart's period, such as "1 Min" for one-minute candles.
     */
    public static String localizeShort(JForexPeriod jForexPeriod) {
        // Only a plain time period, with no price range and no tick bar size, uses the period's
        // own text. Every other kind uses the JForexPeriod text. A null argument throws.
        return jForexPeriod.getPeriod() != null && jForexPeriod.getPriceRange() == null && jForexPeriod.getTickBarSize() == null
                ? jForexPeriod.getPeriod().toString() : jForexPeriod.toString();
    }
}
