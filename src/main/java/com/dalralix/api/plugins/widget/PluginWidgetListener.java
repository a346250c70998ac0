package com.dalralix.api.plugins.widget;

/**
 * Told when the user closes a plug-in's widget.
 */
public interface PluginWidgetListener {

    /**
     * Runs when the user closes the widget, so the plug-in can let go of what it held.
     */
    void onWidgetClose();
}
