/*
 * Binds the general combined data manager to raw ticks rather than to a price-range bar type,
 * supplying a buffered tick provider, a combined tick sequence and a tick indicator provider.
 * Unlike the bar managers, it also overrides how the indicator sequence is built. That override
 * passes the indicator provider the buffered sequence's whole window: time bounds, data location
 * indices, the one-second extras on both sides and its one-second ask candles. The class declares
 * no fields and queries the inherited indicatorDataProvider.
 */
package com.dalralix.charts.dataprovider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.CombinedTicksSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedTicksSequence;
import com.dalralix.charts.dataprovider.indicator.provider.TickIndicatorDataProvider;
import com.dalralix.charts.dataprovider.timed.BufferedTicksProvider;

/**
 * Extends AbstractCombinedDataManager directly, not the price-range manager the bar managers use.
 */
public class CombinedTicksManager extends AbstractCombinedDataManager<TickData, BufferedTicksSequence, CombinedTicksSequence, BufferedTicksProvider, TickIndicatorDataProvider> {

	public CombinedTicksManager(TimedDataDescriptor dataDescriptor, int maxSequenceSize, long time,
			IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * The boxed Long time may be null and is handed to the new provider unchanged.
	 */
	@Override
	protected BufferedTicksProvider createBufferedTimedDataProvider(TimedDataDescriptor dataDescriptor,
			int maxSequenceSize, Long time, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new BufferedTicksProvider(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}

	@Override
	protected CombinedTicksSequence createDataSequence(BufferedTicksSequence timedDataSequence, IIndicatorDataSequence indicatorDataSequence) {
		return new CombinedTicksSequence(timedDataSequence, indicatorDataSequence);
	}

	/**
	 * The buffered provider goes first and the feed provider second, the reverse of this method's
	 * parameters.
	 */
	@Override
	protected TickIndicatorDataProvider createIndicatorDataProvider(IFeedDataProvider feedDataProvider, BufferedTicksProvider dataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new TickIndicatorDataProvider(dataProvider, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * Every window value is read from the buffered tick sequence, so that sequence must already
	 * hold the requested span. This method takes numBefore, time, numAfter, but the provider call
	 * takes numBefore, numAfter, time. The boolean after the two extras is true only for a
	 * non-empty sequence, so an empty tick window sends false. The suppression covers the whole
	 * method, whose only statement is this call.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected IIndicatorDataSequence createIndicatorDataSequence(int numBefore, long time, int numAfter, BufferedTicksSequence timedDataSequence) {
		return indicatorDataProvider.getDataSequence(numBefore, numAfter, time, timedDataSequence.getFrom(), timedDataSequence.getTo(), 
				timedDataSequence.getDataLocationFromIndex(), timedDataSequence.getDataLocationToIndex(), 
				timedDataSequence.getOneSecExtraBefore(), timedDataSequence.getOneSecExtraAfter(), !timedDataSequence.isEmpty(),
			    timedDataSequence.getOneSecCandlesAsk());
	}
}
