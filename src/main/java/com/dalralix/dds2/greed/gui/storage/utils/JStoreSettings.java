package com.dalralix.dds2.greed.gui.storage.utils;

/**
 * The remote store's settings from the login: whether the store is enabled for the user.
 */
public class JStoreSettings {

    /**
     * Fixed at construction. The object never changes afterwards.
     */
    private final boolean jstoreEnabled;

    public JStoreSettings(boolean jstoreEnabled) {
        this.jstoreEnabled = jstoreEnabled;
    }

    public boolean isJStoreEnabled() {
        return jstoreEnabled;
    }
}
