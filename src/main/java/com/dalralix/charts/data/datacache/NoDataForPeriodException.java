/*
 * Data-cache exception for a period that has no data; each constructor passes its message and
 * cause straight to DataCacheException.
 */
package com.dalralix.charts.data.datacache;

public class NoDataForPeriodException extends DataCacheException {
    private static final long serialVersionUID = 1L;

    public NoDataForPeriodException() {
        super();
    }

    public NoDataForPeriodException(String message) {
        super(message);
    }

    public NoDataForPeriodException(Throwable cause) {
        super(cause);
    }

    public NoDataForPeriodException(String message, Throwable cause) {
        super(message, cause);
    }
    
}
