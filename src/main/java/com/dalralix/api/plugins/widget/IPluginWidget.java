package com.dalralix.api.plugins.widget;

import javax.swing.JPanel;

/**
 * A plug-in's widget in the platform's window: a panel the plug-in fills.
 */
public interface IPluginWidget {

    /**
     * The plug-in puts its own components into this panel.
     */
    JPanel getContentPanel();

    void addPluginWidgetListener(PluginWidgetListener listener);

    void removePluginWidgetListener(PluginWidgetListener listener);
}
