/*
 * Binds the combined manager to candle data by supplying its three factories. A buffered candles
 * provider is created first, a candle indicator provider is built on top of it, and each requested
 * sequence is wrapped in a combined candles sequence. All fetching, listener and lifecycle logic
 * comes from the base class.
 */
package com.dalralix.charts.dataprovider;

import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.CombinedCandlesSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedCandlesSequence;
import com.dalralix.charts.dataprovider.indicator.provider.CandleIndicatorDataProvider;
import com.dalralix.charts.dataprovider.timed.BufferedCandlesProvider;

public class CombinedCandlesManager extends AbstractCombinedDataManager<CandleData, BufferedCandlesSequence, CombinedCandlesSequence, 
        BufferedCandlesProvider, CandleIndicatorDataProvider> {

    public CombinedCandlesManager(TimedDataDescriptor dataDescriptor, int maxSequenceSize, long time,
            IFeedDataProvider feedDataProvider,  ICacheChangeTracker cacheChangeTracker) {
        super(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
    }


    @Override
    protected CombinedCandlesSequence createDataSequence(BufferedCandlesSequence timedDataSequence,  
            IIndicatorDataSequence indicatorDataSequence) {
        // The indicator sequence may be null when no indicator data was requested.
        return new CombinedCandlesSequence(timedDataSequence, indicatorDataSequence);
    }


    @Override
    protected BufferedCandlesProvider createBufferedTimedDataProvider(TimedDataDescriptor dataDescriptor, int maxSequenceSize,
            Long time, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
        // Called from the base constructor with a time already set to null unless it was strictly
        // between 0 and Long.MAX_VALUE.
        return new BufferedCandlesProvider(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
    }


    @Override
    protected CandleIndicatorDataProvider createIndicatorDataProvider(IFeedDataProvider feedDataProvider, BufferedCandlesProvider dataProvider,
            ICacheChangeTracker cacheChangeTracker) {
        // Receives the provider just built by createBufferedTimedDataProvider, so the indicators
        // compute over the same candle buffer.
        return new CandleIndicatorDataProvider(dataProvider, feedDataProvider, cacheChangeTracker);
    }

    
}
