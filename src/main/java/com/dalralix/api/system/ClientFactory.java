/*
 * Creates one ClientImpl on first request and returns that same instance on every later call.
 */
package com.dalralix.api.system;

import com.dalralix.api.impl.connect.ClientImpl;

/**
 * Gives the client of this process.
 */
public final class ClientFactory {
    private static IClient defaultInstance;

    private ClientFactory() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two clients.
     */
    public static synchronized IClient getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new ClientImpl();
        }
        return defaultInstance;
    }
}
