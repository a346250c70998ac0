/*
 * Stand-in for the toolkit's number-format locale: the default locale, which does not change here,
 * so a holder added is localized once.
 */
package com.dalralix.ui.l10n.format;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class JLocalizableNumberFormatManager {
    /**
     * The number formats of the current locale.
     */
    public static final class NumberFormats {
        public DecimalFormat getDecimalFormatInstance() {
            return (DecimalFormat) NumberFormat.getNumberInstance();
        }
    }

    private static final NumberFormats NUMBER_FORMATS = new NumberFormats();

    private JLocalizableNumberFormatManager() {
    }

    public static void add(INumberFormatLocalizable localizable) {
        localizable.localizeFormat();
    }

    public static NumberFormats getNumberFormat() {
        return NUMBER_FORMATS;
    }
}
