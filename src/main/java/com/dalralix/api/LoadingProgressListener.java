package com.dalralix.api;

/**
 * Follows a history read; stopJob returning true cancels it.
 */
public interface LoadingProgressListener {
    void dataLoaded(long startTime, long endTime, long currentTime, String information);

    /**
     * Called at the end; allDataLoaded tells whether the whole range was read.
     */
    void loadingFinished(boolean allDataLoaded, long startTime, long endTime, long currentTime);

    boolean stopJob();
}
