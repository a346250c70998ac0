package com.dalralix.dds2.greed.util;

import java.math.BigDecimal;

/**
 * BigDecimal is immutable, so one shared instance serves every caller.
 */
public final class MathConstants {
    /** Units in one million, the unit of order amounts. */
    public static final BigDecimal ONE_MILLION = BigDecimal.valueOf(1000000);

    /** Units in one thousand. */
    public static final BigDecimal ONE_THUSAND = BigDecimal.valueOf(1000);

    private MathConstants() {
    }
}
