/*
 * Checked exception thrown by addSplit and the group addSplits for null, empty or unusable split
 * messages; the constructors pass their message and cause straight to Exception.
 */
package com.dalralix.charts.data.datacache.splits;

public class SplitsMessageException extends Exception {

    private static final long serialVersionUID = 1762651243272279816L;

    public SplitsMessageException() {
    }

    public SplitsMessageException(String message) {
        super(message);
    }

    public SplitsMessageException(Throwable cause) {
        super(cause);
    }

    public SplitsMessageException(String message, Throwable cause) {
        super(message, cause);
    }

}
