package com.dalralix.dds2.greed.gui;

import java.util.prefs.Preferences;

/**
 * A chart drawing that writes its own settings to a preferences node.
 */
public interface IChartObjectCommon {

    /**
     * Writes the drawing's settings to the node; asTemplate leaves out what belongs to one chart.
     */
    void savePreferences(Preferences node, boolean asTemplate);
}
