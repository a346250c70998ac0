package com.dalralix.charts.data.datacache.priceaggregation;

/**
 * @param <R> generic with result of aggregated loading.
 * Loads aggregated bars where one bar is presented and might be in progress.<br>
 * Can have possible call back to listener about appearing new bar and 
 * available next in progress call. 
 * 
 */
public interface IBarsWithInProgressBarCheckLoader<R> {

    /**
     * @return in progress value appeared can check next in progress data call back or not.
     */
    boolean doesInProgressBarExistWaitIfCurrentlyLoading();

    /**
     * Takes no listener argument. Pair each call with removeInProgressListener so registrations do
     * not outlive the loader's use.
     */
    void addInProgressListener();

    void removeInProgressListener();

    /**
     * @return aggregated result loaded, dependent on calculation is progress.
     */
    R load();

}
