package com.dalralix.charts.data.datacache;

/**
 * Loads ticks and candles into the local cache.
 */
public class CurvesDataLoader {

    /**
     * What a load does with the data of the period in progress.
     */
    public enum IntraperiodExistsPolicy {
        /** Take the data of the period in progress when there is any. */
        USE_INTRAPERIOD_WHEN_POSSIBLE,
        /** Load the whole chunk of the period in progress in the background. */
        DOWNLOAD_CHUNK_IN_BACKGROUND
    }
}
