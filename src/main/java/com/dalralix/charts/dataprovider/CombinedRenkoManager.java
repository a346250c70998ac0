/*
 * Connects the price-range manager to Renko data through three factory overrides that create a
 * buffered Renko provider, a combined Renko sequence and a Renko bar indicator provider. The
 * indicator provider is layered on the buffered provider the first hook creates, so both read the
 * same buffered bars. No fields are declared here; state and the order of hook calls come from the
 * base class.
 */
package com.dalralix.charts.dataprovider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.CombinedRenkoSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedRenkoSequence;
import com.dalralix.charts.dataprovider.indicator.provider.RenkoBarIndicatorDataProvider;
import com.dalralix.charts.dataprovider.timed.BufferedRenkoProvider;

public class CombinedRenkoManager extends AbstractCombinedPriceRangeManager<RenkoData, BufferedRenkoSequence, CombinedRenkoSequence, BufferedRenkoProvider, RenkoBarIndicatorDataProvider> {

	/**
	 * Every argument goes unchanged to the base constructor.
	 */
	public CombinedRenkoManager(TimedDataDescriptor dataDescriptor, int maxSequenceSize, long time,
			IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * The boxed Long time may be null and reaches the provider as is; every call yields a new
	 * provider.
	 */
	@Override
	protected BufferedRenkoProvider createBufferedTimedDataProvider(TimedDataDescriptor dataDescriptor, int maxSequenceSize,
			Long time, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new BufferedRenkoProvider(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * Pairs the buffered Renko bars with the indicator sequence; neither is copied or checked.
	 */
	@Override
	protected CombinedRenkoSequence createDataSequence(BufferedRenkoSequence timedDataSequence,
			IIndicatorDataSequence indicatorDataSequence) {
		return new CombinedRenkoSequence(timedDataSequence, indicatorDataSequence);
	}

	/**
	 * The constructor takes the buffered provider before the feed provider, the reverse of the
	 * parameter order.
	 */
	@Override
	protected RenkoBarIndicatorDataProvider createIndicatorDataProvider(IFeedDataProvider feedDataProvider,
			BufferedRenkoProvider dataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new RenkoBarIndicatorDataProvider(dataProvider, feedDataProvider, cacheChangeTracker);
	}

}
