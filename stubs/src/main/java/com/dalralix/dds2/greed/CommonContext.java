/*
 * Stand-in for the platform's global context: named objects that the desktop host registers at
 * its start, such as its main window under CLIENT_GUI, and whether the user takes part in an
 * analytic contest, whose accounts trade under contest rules (off unless set).
 */
package com.dalralix.dds2.greed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommonContext {

    public static final String CLIENT_GUI = "CLIENT_GUI";
    public static final String ANALYTIC_CONTEST = "ANALYTIC_CONTEST";

    private static final Map<String, Object> CONFIG = new ConcurrentHashMap<>();

    private CommonContext() {
    }

    public static Object get(String key) {
        return CONFIG.get(key);
    }

    public static void set(String key, Object value) {
        CONFIG.put(key, value);
    }

    public static boolean isAnalyticContest() {
        return Boolean.TRUE.equals(CONFIG.get(ANALYTIC_CONTEST));
    }
}
