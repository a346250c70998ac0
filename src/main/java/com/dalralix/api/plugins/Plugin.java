package com.dalralix.api.plugins;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.JFException;

/**
 * A plug-in of the platform: started with its context, it adds to the platform's window what it
 * shows; stopped, it takes it away.
 */
public abstract class Plugin implements IJFRunnable<IPluginContext> {

    /**
     * Called with the context through which the plug-in adds its tabs, menus and widgets.
     */
    public abstract void onStart(IPluginContext context) throws JFException;

    /**
     * A plug-in that leaves nothing behind needs no stop of its own.
     */
    public void onStop() throws JFException {
    }
}
