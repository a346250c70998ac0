/*
 * Stand-in for the platform's global context: named objects that the desktop host registers at
 * its start, such as its main window under CLIENT_GUI, and whether the user takes part in an
 * analytic contest, whose accounts trade under contest rules (off unless set); the typed settings
 * of the session (the account name, the API server in use and its ping time), which the client
 * sets at login; and the client's version, from the system property dalralix.client.version
 * ("1.0.0" unless set; "99.99.99" is a developer's build, whose diagnostic reports go to the
 * local log instead of the remote log).
 */
package com.dalralix.dds2.greed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommonContext {

    public static final String CLIENT_GUI = "CLIENT_GUI";
    public static final String ANALYTIC_CONTEST = "ANALYTIC_CONTEST";

    public static final String CLIENT_VERSION = System.getProperty("dalralix.client.version", "1.0.0");

    public static final Key<String> ACCOUNT_NAME = new Key<>("ACCOUNT_NAME");
    public static final Key<String> CLIENT_API_URL = new Key<>("CLIENT_API_URL");
    public static final Key<Long> CLIENT_API_PING_TIME = new Key<>("CLIENT_API_PING_TIME");

    private static final Map<String, Object> CONFIG = new ConcurrentHashMap<>();
    private static final Map<Key<?>, Object> TYPED_CONFIG = new HashMap<>();

    /**
     * A typed setting's name.
     */
    public static final class Key<T> {
        private final String name;

        private Key(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final class KeyValuePair<T> {
        private final Key<T> key;
        private final T value;

        public KeyValuePair(Key<T> key, T value) {
            this.key = key;
            this.value = value;
        }
    }

    private CommonContext() {
    }

    public static Object get(String key) {
        return CONFIG.get(key);
    }

    public static void set(String key, Object value) {
        CONFIG.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getConfig(Key<T> key) {
        return (T) TYPED_CONFIG.get(key);
    }

    /**
     * Several settings read together, as one setConfig wrote them.
     */
    public static synchronized Map<Key<?>, Object> getConfig(List<? extends Key<?>> keys) {
        Map<Key<?>, Object> values = new HashMap<>();
        for (Key<?> key : keys) {
            values.put(key, TYPED_CONFIG.get(key));
        }
        return values;
    }

    public static synchronized <T> void setConfig(Key<T> key, T value) {
        TYPED_CONFIG.put(key, value);
    }

    public static synchronized void setConfig(List<KeyValuePair<?>> values) {
        for (KeyValuePair<?> pair : values) {
            TYPED_CONFIG.put(pair.key, pair.value);
        }
    }

    /**
     * The platform runs under the Dalralix brand.
     */
    public static boolean isDalralixPlatform() {
        return true;
    }

    /**
     * A developer's build, not a release.
     */
    public static boolean isSnapshotVersion() {
        return "99.99.99".equals(CLIENT_VERSION);
    }

    public static boolean isAnalyticContest() {
        return Boolean.TRUE.equals(CONFIG.get(ANALYTIC_CONTEST));
    }
}
