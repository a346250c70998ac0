package com.dalralix.dds2.greed.agent.strategy.tester.start;

import com.dalralix.api.LoadingProgressListener;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;

/**
 * The progress of one test: passes it to the caller's listener, and stops the test when the
 * caller's listener asks or when the test is canceled.
 */
public class TesterLoadingProgressListener implements ILoadingProgressListener {
    private final LoadingProgressListener listener;
    private volatile boolean canceled;

    public TesterLoadingProgressListener(LoadingProgressListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void dataLoaded(long start, long end, long currentPosition, String information) {
        if (listener != null) {
            listener.dataLoaded(start, end, currentPosition, information);
        }
    }

    @Override
    public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition, Throwable error) {
        if (listener != null) {
            listener.loadingFinished(allDataLoaded, start, end, currentPosition);
        }
    }

    @Override
    public boolean stopJob() {
        return canceled || (listener != null && listener.stopJob());
    }
}
