package com.dalralix.charts.data.datacache.priceaggregation;

import com.dalralix.api.ITimedData;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.Data;

/**
 * L and FD are bound to the same D as the produced bar, so the listener and feed descriptor must
 * match that bar type. T is the source data consumed. FEC and last source data are documented as
 * products of analyse.
 */
public interface ISessionCreator<D extends IPriceAggregationBar, T extends Data, L extends IPriceAggregationLiveFeedListener<D>, FD extends ITailoredFeedDescriptor<D>>
extends IPriceAggregationCreator<D, T, L, FD> {
    
    /**
     * Simple call to detect is this candle end of period, and has to have 
     * bar in progress.
     * 
     * @param data candle data
     * @return true if in progress bar should be used
     */
    boolean analyse(CandleData data);

    /**
     * @return amount of bar volume accumulated by last candle.
     */
    double getAccumulatedVolume(); 
    
    /**
     * @return amount of bar FEC accumulated so far.
     * Part of {@link #analyse} method. 
     */
    long getAccumulatedFEC();
    
    /**
     * @return current low tick value
     */
    double getCurrentMinimum();
    
    /**
     * @return current high tick value
     */
    double getCurrentMaximum();
    
    /**
     * @return last source data received.
     * Part of {@link #analyse } method.
     */
    ITimedData getLastReceivedSourceData();
}
