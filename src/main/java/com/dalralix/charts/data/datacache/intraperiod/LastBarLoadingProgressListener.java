package com.dalralix.charts.data.datacache.intraperiod;

import com.dalralix.charts.data.datacache.LoadingProgressAdapter;

/**
 * Stops the load of a bar in progress once nobody waits for it any more.
 */
public class LastBarLoadingProgressListener extends LoadingProgressAdapter {
    /**
     * Volatile because stopToFillInProgress sets the flag on one thread while the loading thread
     * reads it.
     */
    private volatile boolean stopJob;

    public void setStopJob(boolean stopJob) {
        this.stopJob = stopJob;
    }

    @Override
    public boolean stopJob() {
        return stopJob;
    }
}
