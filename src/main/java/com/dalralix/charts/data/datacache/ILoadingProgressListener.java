package com.dalralix.charts.data.datacache;

/**
 * Follows a load of feed data; an error ends it with allDataLoaded false and the cause.
 */
public interface ILoadingProgressListener {
    void dataLoaded(long start, long end, long currentPosition, String information);

    void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition, Throwable error);

    /**
     * Returning true asks the running load to stop.
     */
    boolean stopJob();
}
