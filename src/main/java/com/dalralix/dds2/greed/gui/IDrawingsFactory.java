package com.dalralix.dds2.greed.gui;

import com.dalralix.api.IChartObject;

import java.util.prefs.Preferences;

/**
 * Makes chart drawings again from the settings they saved.
 */
public interface IDrawingsFactory {

    /**
     * The drawing of the type that the node's settings describe, or null when the type is unknown.
     */
    IChartObject createChartObject(String type, Preferences node);
}
