/*
 * Extends the market mediator with two settable slots, the instant-order plug-in and its plug-in
 * context, so the components that share this mediator can reach both.
 */
package com.dalralix.dds2.greed.gui.plugins.instant.mediator;

import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.dds2.greed.gui.component.widget.market.MarketMediator;
import com.dalralix.dds2.greed.gui.plugins.instant.InstantOrderPlugin;

/**
 * The instant-order widget's components, with the plug-in and its context.
 */
public class InstantOrderPluginMediator extends MarketMediator {
    /**
     * Null until setPlugin is called; the getter returns whatever was last set.
     */
    private InstantOrderPlugin plugin;
    private IPluginContext context;

    public InstantOrderPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(InstantOrderPlugin plugin) {
        this.plugin = plugin;
    }

    public IPluginContext getContext() {
        return context;
    }

    public void setContext(IPluginContext context) {
        this.context = context;
    }
}
