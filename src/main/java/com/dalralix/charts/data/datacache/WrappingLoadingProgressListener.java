/*
 * Wraps another loading progress listener: progress reports and stop checks go straight through to
 * it, while the final completion flag and error are kept here for the caller to read afterwards
 * instead of being forwarded.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.api.Filter;

public class WrappingLoadingProgressListener implements ILoadingProgressListener {
    
    private ILoadingProgressListener loadingProgress;
    /**
     * Stays false until loadingFinished reports otherwise, so reading it before completion gives
     * false.
     */
    private boolean allDataLoaded = false;
    /**
     * Null unless loadingFinished passed a throwable, and replaced by each later completion call.
     */
    private Throwable exception;
    @SuppressWarnings("unused")
    private Filter filter;
    
    public WrappingLoadingProgressListener(Filter filter, ILoadingProgressListener loadingProgress) {
        this.filter = filter;
        this.loadingProgress = loadingProgress;
    }
    
    @Override
    public void dataLoaded(long startTime, long endTime, long currentTime, String information) {
        loadingProgress.dataLoaded(startTime, endTime, currentTime, information);
    }
    
    @Override
    public void loadingFinished(boolean allDataLoaded, long startTime, long endTime, long currentTime,
            Throwable e) {
        this.allDataLoaded = allDataLoaded;
        this.exception = e;
    }
    
    @Override
    public boolean stopJob() {
        // The wrapped listener decides cancellation for this job.
        return loadingProgress.stopJob();
    }

    /**
     * @return <code>true</code> if notification came that all data loaded, <code>false</code> otherwise
     */
    public boolean isAllDataLoaded() {
        return allDataLoaded;
    }
    
    /**
     * Get exception which may be associated with loading process
     */
    public Throwable getException() {
        return exception;
    }
}
