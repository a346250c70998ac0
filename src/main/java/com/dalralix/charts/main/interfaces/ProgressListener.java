package com.dalralix.charts.main.interfaces;

import com.dalralix.charts.math.dataprovider.TargetProcessEnum;

/**
 * Listener that will be notified when some process state is changed
 */
public interface ProgressListener {

    /**
     * Sets in progress status
     *
     * @param isInProgress in progress status
     * @param target the source of progress
     */
    void setProgress(final boolean isInProgress, final TargetProcessEnum target);

    /**
     * Updates the progress value
     *
     * @param progressPercent progress value
     */
    void updatePercent(final int progressPercent);

}
