/*
 * Ties each kind of loadable service to its API type and to the display name that toString
 * returns. fromClass maps a class to its kind, and getClasses lists the API types' simple names in
 * declaration order.
 */
package com.dalralix.dds2.greed.agent.strategy.ide.api;

import com.dalralix.api.IStrategy;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.plugins.Plugin;

import java.util.ArrayList;
import java.util.List;

public enum ServiceSourceType {

    STRATEGY(IStrategy.class, "Strategy"),
    INDICATOR(IIndicator.class, "Indicator"),
    PLUGIN(Plugin.class, "Plugin");

    ServiceSourceType(Class<?> clazz, String name) {
        this.clazz = clazz;
        this.name = name;
    }

    private final Class<?> clazz;

    private final String name;

    /**
     * Checks kinds in declaration order and returns the first whose type the argument implements
     * or extends, so a class matching several gets the earliest; returns null if none match.
     */
    public static ServiceSourceType fromClass(Class<?> clazz) {
        for (ServiceSourceType c: values()) {
            if (c.clazz.isAssignableFrom(clazz)) {
                return c;
            }
        }
        return null;
    }

    public static List<String> getClasses() {
        List<String> list = new ArrayList<String>();
        for (ServiceSourceType c: values()) {
            list.add(c.clazz.getSimpleName());
        }
        return list;
    }

    @Override
    public String toString() {
        return name;
    }
}
