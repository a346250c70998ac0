package com.dalralix.dds2.greed.gui;

import java.util.prefs.Preferences;

/**
 * The platform's preference roots.
 */
public final class JForexPreferences {
    /**
     * The root of the system preferences.
     */
    public static final Preferences systemRoot = Preferences.systemRoot();

    /**
     * Holds only static roots, so it is never instantiated.
     */
    private JForexPreferences() {
    }
}
