/*
 * Stand-in for the platform's global context: named objects that the desktop host registers at
 * its start, such as its main window under CLIENT_GUI.
 */
package com.dalralix.dds2.greed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommonContext {

    public static final String CLIENT_GUI = "CLIENT_GUI";

    private static final Map<String, Object> CONFIG = new ConcurrentHashMap<>();

    private CommonContext() {
    }

    public static Object get(String key) {
        return CONFIG.get(key);
    }

    public static void set(String key, Object value) {
        CONFIG.put(key, value);
    }
}
