package com.dalralix.charts.data.datacache;

import com.dalralix.api.Instrument;
import com.dalralix.api.ITick;

/**
 * Loads data from the history server on request.
 */
public interface ICurvesProtocolHandler {
    /**
     * The instrument's last tick on the server.
     */
    ITick loadLastTick(Instrument instrument, ILoadingProgressListener loadingProgress) throws DataCacheException;

    /**
     * Whether the transport to the server is online, waiting at most the time in milliseconds.
     */
    boolean isTransportClientOnline(long timeoutInMillis);

    /**
     * The server's clock; null when the server does not tell it.
     */
    Long loadServerSystemTime() throws DataCacheException;

    /**
     * The server time from a request's round trip.
     */
    Long loadServerTime(ILoadingProgressListener loadingProgress) throws DataCacheException;
}
