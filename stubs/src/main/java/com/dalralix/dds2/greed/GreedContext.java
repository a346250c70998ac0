/*
 * Stand-in for the platform's application context: the desktop window's parts, kept by name
 * ("layoutManager" is the main window's layout manager).
 */
package com.dalralix.dds2.greed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GreedContext {
    private static final Map<String, Object> PARTS = new ConcurrentHashMap<>();

    private GreedContext() {
    }

    public static Object get(String name) {
        return PARTS.get(name);
    }

    public static void put(String name, Object part) {
        PARTS.put(name, part);
    }
}
