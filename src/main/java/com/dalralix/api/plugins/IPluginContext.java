package com.dalralix.api.plugins;

import com.dalralix.api.IConsole;
import com.dalralix.api.IUserInterface;
import com.dalralix.api.plugins.widget.IPluginWidget;
import com.dalralix.api.plugins.widget.WidgetProperties;

import java.beans.PropertyChangeListener;

/**
 * What a running plug-in is given: the platform window's tabs, menus and widgets, a console, the
 * changes of its configuration, and its own stop.
 */
public interface IPluginContext {

    /**
     * The tabs and menus of the platform's window.
     */
    IUserInterface getUserInterface();

    /**
     * Adds a widget with that title where the properties say.
     */
    IPluginWidget addWidget(String title, WidgetProperties properties);

    /**
     * Takes away a widget that addWidget returned, as a stopped plug-in takes away what it showed.
     */
    void removeWidget(IPluginWidget widget);

    IConsole getConsole();

    /**
     * Told when the user changes the plug-in's configurable field of that name.
     */
    void addConfigurationChangeListener(String fieldName, PropertyChangeListener listener);

    /**
     * Takes the listener off the same field name it was added for.
     */
    void removeConfigurationChangeListener(String fieldName, PropertyChangeListener listener);

    /**
     * Stops the plug-in after what it is doing now.
     */
    void stop();
}
