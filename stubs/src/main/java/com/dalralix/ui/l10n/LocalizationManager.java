/*
 * Stand-in for the maker's localization of the Swing toolkit (smallest form, for the instrument
 * groups' descriptions): it answers the key itself.
 */
package com.dalralix.ui.l10n;

public final class LocalizationManager {
    private LocalizationManager() {
    }

    public static String getText(String key) {
        return key;
    }
}
