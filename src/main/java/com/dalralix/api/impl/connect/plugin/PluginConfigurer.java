/*
 * Holds one configurable boolean, labelled "Allow auto trading", that defaults to true.
 */
package com.dalralix.api.impl.connect.plugin;

import com.dalralix.api.Configurable;

/**
 * Plugin configurer
 * 
 */
public class PluginConfigurer {

    @Configurable("Allow auto trading")
    public boolean allowAutoTrading = true;
}
