/*
 * Adapts the price-range manager to range-bar data, whose elements are PriceRangeData, by
 * supplying its three factory hooks. The buffered range-bar provider is created first in the
 * chain, and the indicator provider is then built on top of that buffered provider. The combined
 * sequence pairs a buffered range-bar sequence with an indicator sequence. No fields are declared,
 * so all state sits in the base class.
 */
package com.dalralix.charts.dataprovider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.CombinedRangeBarSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedRangeBarSequence;
import com.dalralix.charts.dataprovider.indicator.provider.RangeBarIndicatorDataProvider;
import com.dalralix.charts.dataprovider.timed.BufferedRangeBarProvider;

/**
 * The type arguments tie this manager to PriceRangeData and its range-bar sequence, provider and
 * indicator types.
 */
public class CombinedRangeBarManager extends AbstractCombinedPriceRangeManager<PriceRangeData, BufferedRangeBarSequence, CombinedRangeBarSequence, BufferedRangeBarProvider, RangeBarIndicatorDataProvider> {

	public CombinedRangeBarManager(TimedDataDescriptor dataDescriptor, int maxSequenceSize, long time,
			IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * Creates a new buffered provider on each call; the boxed time may be null and is passed on
	 * unchanged.
	 */
	@Override
	protected BufferedRangeBarProvider createBufferedTimedDataProvider(TimedDataDescriptor dataDescriptor,
			int maxSequenceSize, Long time, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new BufferedRangeBarProvider(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * Wraps both sequences in one combined range-bar sequence without copying or checking them.
	 */
	@Override
	protected CombinedRangeBarSequence createDataSequence(BufferedRangeBarSequence timedDataSequence,
			IIndicatorDataSequence indicatorDataSequence) {
		return new CombinedRangeBarSequence(timedDataSequence, indicatorDataSequence);
	}

	/**
	 * The buffered provider is passed ahead of the feed provider, the reverse of this method's
	 * parameter order.
	 */
	@Override
	protected RangeBarIndicatorDataProvider createIndicatorDataProvider(IFeedDataProvider feedDataProvider,
			BufferedRangeBarProvider dataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new RangeBarIndicatorDataProvider(dataProvider, feedDataProvider, cacheChangeTracker);
	}

}
