/*
 * Creates one TesterClientImpl on first request and returns that same instance on every later
 * call.
 */
package com.dalralix.api.system;

import com.dalralix.api.impl.connect.TesterClientImpl;

/**
 * Gives the tester client of this process.
 */
public final class TesterFactory {
    private static ITesterClient defaultInstance;

    private TesterFactory() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two tester clients.
     */
    public static synchronized ITesterClient getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new TesterClientImpl();
        }
        return defaultInstance;
    }
}
