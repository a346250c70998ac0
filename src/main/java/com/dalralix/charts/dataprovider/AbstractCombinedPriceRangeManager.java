/*
 * Narrows the combined manager to price-aggregation data, buffered price-range sequences and
 * providers, and a price-range indicator provider using OnBarsIndicatorCalculator. It adds no
 * behaviour of its own and leaves all three factory methods to concrete subclasses.
 */
package com.dalralix.charts.dataprovider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.AbstractCombinedPriceRangeSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.AbstractBufferedPriceRangeSequence;
import com.dalralix.charts.dataprovider.indicator.calculator.OnBarsIndicatorCalculator;
import com.dalralix.charts.dataprovider.indicator.provider.AbstractPriceRangeIndicatorProvider;
import com.dalralix.charts.dataprovider.timed.AbstractBufferedPriceRangeDataProvider;

public abstract class AbstractCombinedPriceRangeManager<T extends AbstractPriceAggregationData, 
        TDS extends AbstractBufferedPriceRangeSequence<T>, CS extends AbstractCombinedPriceRangeSequence<T, TDS>, 
        TDP extends AbstractBufferedPriceRangeDataProvider<T, TDS>, 
        IDP extends AbstractPriceRangeIndicatorProvider<T, TDS, TDP, OnBarsIndicatorCalculator>> 
    extends AbstractCombinedDataManager<T, TDS, CS, TDP, IDP> {

    public AbstractCombinedPriceRangeManager(TimedDataDescriptor dataDescriptor,
            int maxSequenceSize, long time, IFeedDataProvider feedDataProvider,  ICacheChangeTracker cacheChangeTracker) {
        // Passes every argument unchanged, so the base time check and the order of provider
        // creation apply as they are.
        super(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
    }
}
