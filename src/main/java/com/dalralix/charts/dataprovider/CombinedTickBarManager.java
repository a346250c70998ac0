/*
 * Specialises the price-range manager for tick bars, whose elements are TickBarData, by
 * implementing its three factory hooks. These build a buffered tick-bar provider, a combined
 * sequence that joins buffered tick bars with indicator output, and an indicator provider over the
 * buffered provider. Each hook constructs a new object from its arguments alone. The class
 * declares no fields, so the base class holds all state.
 */
package com.dalralix.charts.dataprovider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.CombinedTickBarSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedTickBarSequence;
import com.dalralix.charts.dataprovider.indicator.provider.TickBarIndicatorDataProvider;
import com.dalralix.charts.dataprovider.timed.BufferedTickBarProvider;

public class CombinedTickBarManager extends AbstractCombinedPriceRangeManager<TickBarData, BufferedTickBarSequence, CombinedTickBarSequence, BufferedTickBarProvider, TickBarIndicatorDataProvider> {

	/**
	 * All arguments pass directly to the base constructor with no checks.
	 */
	public CombinedTickBarManager(TimedDataDescriptor dataDescriptor, int maxSequenceSize, long time,
			IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * The boxed Long time may be null and goes to the provider unchanged; no instance is reused.
	 */
	@Override
	protected BufferedTickBarProvider createBufferedTimedDataProvider(TimedDataDescriptor dataDescriptor,
			int maxSequenceSize, Long time, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new BufferedTickBarProvider(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * Combines the two given sequences as they are, with no copying.
	 */
	@Override
	protected CombinedTickBarSequence createDataSequence(BufferedTickBarSequence timedDataSequence,
			IIndicatorDataSequence indicatorDataSequence) {
		return new CombinedTickBarSequence(timedDataSequence, indicatorDataSequence);
	}

	/**
	 * The buffered provider is passed first and the feed provider second, the reverse of this
	 * method's parameters.
	 */
	@Override
	protected TickBarIndicatorDataProvider createIndicatorDataProvider(IFeedDataProvider feedDataProvider,
			BufferedTickBarProvider dataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new TickBarIndicatorDataProvider(dataProvider, feedDataProvider, cacheChangeTracker);
	}

}
