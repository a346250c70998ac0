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
}
