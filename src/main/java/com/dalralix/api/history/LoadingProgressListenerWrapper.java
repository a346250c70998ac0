/*
 * Bridges the internal ILoadingProgressListener callbacks to a public LoadingProgressListener,
 * logs any loading error and can run a follow-up action once loading finishes. Both
 * loadingFinished variants call the same four-argument method of the wrapped listener, so the
 * error object never reaches it.
 */
package com.dalralix.api.history;

import com.dalralix.api.LoadingProgressListener;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadingProgressListenerWrapper implements LoadingProgressListener, ILoadingProgressListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoadingProgressListenerWrapper.class);

    private LoadingProgressListener supperListener;
    /**
     * Null when built with the one-argument constructor; then nothing extra runs after loading
     * finishes.
     */
    private Runnable runAfterFinished;

    public LoadingProgressListenerWrapper(LoadingProgressListener supperListener, Runnable runAfterFinished) {
        this.supperListener = supperListener;
        this.runAfterFinished = runAfterFinished;
    }

    public LoadingProgressListenerWrapper(LoadingProgressListener supperListener) {
        this.supperListener = supperListener;
        this.runAfterFinished = null;
    }

    @Override
    public void dataLoaded(long start, long end, long currentPosition, String information) {
        supperListener.dataLoaded(start, end, currentPosition, information);
    }

    @Override
    public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition, Throwable error) {
        // The error is only logged; the wrapped listener gets just the flag and the positions.
        if (error != null) {
            LOGGER.error(error.getMessage(), error);
        }
        supperListener.loadingFinished(allDataLoaded, start, end, currentPosition);
        // Runs after the wrapped listener has been told, on the thread that made the callback.
        if (runAfterFinished != null) {
            runAfterFinished.run();
        }
    }

    @Override
    public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition) {
        supperListener.loadingFinished(allDataLoaded, start, end, currentPosition);
        if (runAfterFinished != null) {
            runAfterFinished.run();
        }
    }

    @Override
    public boolean stopJob() {
        return supperListener.stopJob();
    }

}
