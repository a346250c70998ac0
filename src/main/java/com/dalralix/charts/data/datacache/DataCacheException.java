/*
 * Checked exception whose four constructors mirror Exception's. A lower-level failure can be
 * wrapped with or without a message of its own.
 */
package com.dalralix.charts.data.datacache;

/**
 * Feed data could not be loaded or cached.
 */
public class DataCacheException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataCacheException() {
        super();
    }

    public DataCacheException(String message) {
        super(message);
    }

    public DataCacheException(Throwable cause) {
        super(cause);
    }

    public DataCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
