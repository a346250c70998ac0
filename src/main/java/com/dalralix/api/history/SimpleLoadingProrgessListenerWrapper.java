/*
 * Passes every loading-progress callback on to another ILoadingProgressListener and runs an extra
 * action once loading finishes.
 */
package com.dalralix.api.history;

import com.dalralix.charts.data.datacache.ILoadingProgressListener;

public class SimpleLoadingProrgessListenerWrapper implements ILoadingProgressListener {

    private ILoadingProgressListener supperListener;
    /**
     * Must not be null, because it is run without a null check each time loading finishes.
     */
    private Runnable runAfterFinished;

    public SimpleLoadingProrgessListenerWrapper(ILoadingProgressListener supperListener, Runnable runAfterFinished) {
        this.supperListener = supperListener;
        this.runAfterFinished = runAfterFinished;
    }

    @Override
    public void dataLoaded(long start, long end, long currentPosition, String information) {
        supperListener.dataLoaded(start, end, currentPosition, information);
    }

    @Override
    public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition, Throwable exception) {
        // The exception is forwarded as it is, and the wrapped listener is notified before the
        // follow-up runs.
        supperListener.loadingFinished(allDataLoaded, start, end, currentPosition, exception);
        runAfterFinished.run();
    }

    @Override
    public boolean stopJob() {
        return supperListener.stopJob();
    }
}
