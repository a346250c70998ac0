package com.dalralix.dds2.greed.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats prices.
 */
public final class FormattedPriceUtil {
    private FormattedPriceUtil() {
    }

    /**
     * A price with the given number of decimals, such as 1.10523 for 5.
     */
    public static NumberFormat getPriceFormat(int scale) {
        // US symbols give a dot separator whatever the default locale is.
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        // Equal minimum and maximum fix the number of decimals, padding with zeros, so 1.1 at
        // scale 3 gives 1.100.
        format.setMinimumFractionDigits(scale);
        format.setMaximumFractionDigits(scale);
        return format;
    }

    /**
     * The price with its own digits, without an exponent or trailing zeros.
     */
    public static String getFormattedPrice(BigDecimal price) {
        // toPlainString avoids the exponent that stripTrailingZeros can produce, as with 1E+2 for
        // 100.
        return price.stripTrailingZeros().toPlainString();
    }
}
