package com.dalralix.dds2.greed.util;

import java.math.BigDecimal;

/**
 * Prices as the platform shows them in texts.
 */
public final class FormattedPriceUtil {

    private FormattedPriceUtil() {
    }

    /**
     * The price with its own digits, without an exponent or trailing zeros.
     */
    public static String getFormattedPrice(BigDecimal price) {
        return price.stripTrailingZeros().toPlainString();
    }
}
