package com.dalralix.dds2.greed.gui;

import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;

import java.util.prefs.Preferences;

/**
 * The roots of the platform's own settings in java.util.prefs.
 */
public final class JForexPreferences {

    /**
     * The platform's node of the user's settings tree.
     */
    public static final Preferences systemRoot = PreferenceUtils.getNode(SettingsNode.JFOREX);

    private JForexPreferences() {
    }
}
