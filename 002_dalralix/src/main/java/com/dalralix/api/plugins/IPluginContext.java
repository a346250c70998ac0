package com.dalralix.api.plugins;

import com.dalralix.api.IUserInterface;

/**
 * What a running plug-in is given: the platform window's tabs and menus, and its own stop.
 */
public interface IPluginContext {

    /**
     * The tabs and menus of the platform's window.
     */
    IUserInterface getUserInterface();

    /**
     * Stops the plug-in after what it is doing now.
     */
    void stop();
}
