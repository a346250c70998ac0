package com.dalralix.charts.data.datacache.priceaggregation;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.Data;

/**
 * Builds price-aggregation bars of type D from source data T, one element at a time. Bars that
 * become complete are kept until {@link #fireNewlyCreatedBars()} passes them to the listeners.
 */
public interface IPriceAggregationCreator<D extends IPriceAggregationBar, T extends Data, L extends IPriceAggregationLiveFeedListener<D>, FD extends ITailoredFeedDescriptor<D>> {

    /**
     * Adds one element.
     *
     * @return true when the desired number of bars is complete
     */
    boolean analyse(T data);

    /**
     * Passes the bars completed since the last call to the listeners.
     */
    void fireNewlyCreatedBars();

    /**
     * Listeners get each bar in the order the bars were completed.
     */
    void addListener(L listener);

    /**
     * The bar forming now, or the last completed one when none is forming; null before any data.
     */
    D getLastData();

    /**
     * The last bar passed to the listeners.
     */
    D getLastFiredData();

    /**
     * The last completed bar.
     */
    D getLastCompletedData();

    /**
     * Continues from the bar: an unfinished bar goes on forming, after a finished one the next
     * element starts a new bar.
     */
    void setupLastData(D data);

    /**
     * Whether the element may go on forming the current bar.
     */
    boolean canContinueCurrentDataConstruction(D currentData, T sourceData);

    /**
     * Forgets all bars and elements.
     */
    void reset();

    /**
     * Slots from index 0 to getLastElementIndex() hold bars, oldest first.
     */
    D[] getResult();

    /**
     * Index in {@link #getResult()} of the newest bar.
     */
    int getLastElementIndex();

    int getDesiredDatasCount();

    boolean isAllDesiredDataLoaded();

    /**
     * True once the creator has a bar to continue from.
     */
    boolean isReady();

    FD getFeedDescriptor();
}
