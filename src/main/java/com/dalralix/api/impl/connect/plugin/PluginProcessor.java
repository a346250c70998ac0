/*
 * Specialises the generic runnable processor for plugins, passing along the task manager, the
 * plugin and the access flag, with null as the second argument.
 */
package com.dalralix.api.impl.connect.plugin;

import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.Plugin;

public class PluginProcessor extends JFRunnableProcessor<IPluginContext, Plugin> {
    
    public PluginProcessor(PluginTaskManager taskManager, Plugin plugin, boolean hasAccess) {
        super(taskManager, null, plugin, hasAccess);
    }
}
