/*
 * Narrows the generic indicator data provider to price-aggregated bar types, binding the data,
 * sequence and provider parameters to the buffered price-range family and the calculator to an
 * OnBarsIndicatorCalculator subtype. It adds no behaviour of its own.
 */
package com.dalralix.charts.dataprovider.indicator.provider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.dataprovider.datasequence.timed.AbstractBufferedPriceRangeSequence;
import com.dalralix.charts.dataprovider.indicator.calculator.OnBarsIndicatorCalculator;
import com.dalralix.charts.dataprovider.timed.AbstractBufferedPriceRangeDataProvider;

public abstract class AbstractPriceRangeIndicatorProvider<T extends AbstractPriceAggregationData, TDS extends AbstractBufferedPriceRangeSequence<T>, TDP extends AbstractBufferedPriceRangeDataProvider<T, TDS>, C extends OnBarsIndicatorCalculator>
		extends AbstractIndicatorDataProvider<T, TDS, TDP, C> {

	/**
	 * Hands all three collaborators to the superclass unchanged.
	 */
	public AbstractPriceRangeIndicatorProvider(TDP timedDataProvider, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(timedDataProvider, feedDataProvider, cacheChangeTracker);
	}
	
}
