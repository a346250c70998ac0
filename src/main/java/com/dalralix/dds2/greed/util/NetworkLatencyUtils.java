package com.dalralix.dds2.greed.util;

/**
 * The network latency to the servers, added to the server time.
 */
public final class NetworkLatencyUtils {

    private NetworkLatencyUtils() {
    }

    /**
     * The weighted latency in milliseconds: the servers the client reaches run in its own
     * process, so there is none.
     */
    public static long getWeightedLatency() {
        // Callers add this to server time, so zero leaves server time unchanged.
        return 0;
    }
}
