package com.dalralix.charts.data.datacache;

/**
 * A progress listener that ignores the progress and never stops the job; subclasses override
 * what they need.
 */
public class LoadingProgressAdapter implements ILoadingProgressListener {

    @Override
    public void dataLoaded(long start, long end, long currentPosition, String information) {
    }

    @Override
    public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition, Throwable error) {
    }

    @Override
    public boolean stopJob() {
        // False lets every load run to its end; override it to cancel.
        return false;
    }
}
