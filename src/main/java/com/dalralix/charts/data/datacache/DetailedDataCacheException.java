package com.dalralix.charts.data.datacache;

/**
 * A data cache failure whose message carries the server's detailed description.
 */
public class DetailedDataCacheException extends DataCacheException {
    private static final long serialVersionUID = 1L;

    /**
     * The message is passed to the superclass unchanged.
     */
    public DetailedDataCacheException(String message) {
        super(message);
    }
}
