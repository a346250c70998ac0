/*
 * Specialises the price-range manager for point-and-figure data by implementing its three factory
 * hooks: one creates the buffered point-and-figure provider, one joins a buffered sequence with an
 * indicator sequence into a combined sequence, and one creates the indicator provider over the
 * buffered provider. Each hook returns a fresh instance and caches nothing. The class declares no
 * fields, so the base class owns any state and decides when these hooks run.
 */
package com.dalralix.charts.dataprovider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.CombinedPointAndFigureSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedPointAndFigureSequence;
import com.dalralix.charts.dataprovider.indicator.provider.PointAndFigureIndicatorDataProvider;
import com.dalralix.charts.dataprovider.timed.BufferedPointAndFigureProvider;

public class CombinedPointAndFigureManager extends AbstractCombinedPriceRangeManager<PointAndFigureData, BufferedPointAndFigureSequence, CombinedPointAndFigureSequence, BufferedPointAndFigureProvider, PointAndFigureIndicatorDataProvider> {

	/**
	 * Forwards all arguments to the base constructor without checking them.
	 */
	public CombinedPointAndFigureManager(TimedDataDescriptor dataDescriptor, int maxSequenceSize, long time,
			IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * The time parameter is a boxed Long, unlike the constructor's primitive long, so null can
	 * pass straight into the new provider.
	 */
	@Override
	protected BufferedPointAndFigureProvider createBufferedTimedDataProvider(TimedDataDescriptor dataDescriptor,
			int maxSequenceSize, Long time, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new BufferedPointAndFigureProvider(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * Neither the buffered sequence nor the indicator sequence is copied or checked; the combined
	 * sequence holds both as given.
	 */
	@Override
	protected CombinedPointAndFigureSequence createDataSequence(BufferedPointAndFigureSequence timedDataSequence,
			IIndicatorDataSequence indicatorDataSequence) {
		return new CombinedPointAndFigureSequence(timedDataSequence, indicatorDataSequence);
	}

	/**
	 * The argument order flips here: the buffered provider goes first and the feed provider
	 * second.
	 */
	@Override
	protected PointAndFigureIndicatorDataProvider createIndicatorDataProvider(IFeedDataProvider feedDataProvider,
			BufferedPointAndFigureProvider dataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new PointAndFigureIndicatorDataProvider(dataProvider, feedDataProvider, cacheChangeTracker);
	}

}
