package com.dalralix.charts.data.datacache;

/**
 * The link to the history server through the transport.
 */
public interface ICurvesProtocolHandler {

    /**
     * Waits up to timeout milliseconds for the transport to be online.
     */
    boolean isTransportClientOnline(long timeout);
}
