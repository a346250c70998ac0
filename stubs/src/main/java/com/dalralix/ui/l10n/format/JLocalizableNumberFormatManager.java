/*
 * Stand-in for the platform toolkit's number formats of the user's language; the stand-in's
 * language is English.
 */
package com.dalralix.ui.l10n.format;

import com.dalralix.ui.l10n.LocalizationManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class JLocalizableNumberFormatManager {
    private static final LocalizableNumberFormat NUMBER_FORMAT = new LocalizableNumberFormat();

    private JLocalizableNumberFormatManager() {
    }

    public static LocalizableNumberFormat getNumberFormat() {
        return NUMBER_FORMAT;
    }

    public static final class LocalizableNumberFormat {

        /**
         * A new format of decimal numbers with grouping, in the user's language.
         */
        public DecimalFormat getDecimalFormatInstance() {
            return new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(LocalizationManager.getSelectedLocale()));
        }
    }
}
