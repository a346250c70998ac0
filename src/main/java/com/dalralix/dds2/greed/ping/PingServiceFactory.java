/*
 * Supplies a new SimplePingService on every call.
 */
package com.dalralix.dds2.greed.ping;

public class PingServiceFactory {
    
    public static IPingService createPingService() {
        IPingService pingService = new SimplePingService();
        return pingService;
    }
}
