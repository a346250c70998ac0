package com.dalralix.charts.data.datacache;

/**
 * A load that reports its progress and its end to a loading progress listener.
 */
public abstract class LoadProgressingAction {
    /**
     * Set once. Subclasses report progress and the end through this listener.
     */
    protected final ILoadingProgressListener loadingProgress;

    public LoadProgressingAction(ILoadingProgressListener loadingProgress) {
        this.loadingProgress = loadingProgress;
    }
}
