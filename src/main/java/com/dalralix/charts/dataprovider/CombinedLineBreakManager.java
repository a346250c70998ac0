/*
 * Binds the generic price-range manager to line-break data by supplying the three objects its
 * abstract hooks require: a buffered line-break provider, a combined sequence that pairs buffered
 * bars with indicator output, and an indicator provider built on that same buffered provider. The
 * class declares no fields, so any shared state and call order come from the base class.
 */
package com.dalralix.charts.dataprovider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.CombinedLineBreakSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedLineBreakSequence;
import com.dalralix.charts.dataprovider.indicator.provider.LineBreakIndicatorDataProvider;
import com.dalralix.charts.dataprovider.timed.BufferedLineBreakProvider;

/**
 * The five type arguments fix the element, buffered sequence, combined sequence, buffered provider
 * and indicator provider types, so each factory below must return exactly these classes.
 */
public class CombinedLineBreakManager extends AbstractCombinedPriceRangeManager<LineBreakData, BufferedLineBreakSequence, CombinedLineBreakSequence, BufferedLineBreakProvider, LineBreakIndicatorDataProvider> {

	public CombinedLineBreakManager(TimedDataDescriptor dataDescriptor, int maxSequenceSize, long time,
			IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * Builds a new provider on every call with the arguments in their original order; time is a
	 * boxed Long here, so a null value reaches the provider unchecked.
	 */
	@Override
	protected BufferedLineBreakProvider createBufferedTimedDataProvider(TimedDataDescriptor dataDescriptor, int maxSequenceSize,
			Long time, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new BufferedLineBreakProvider(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
	}


	@Override
	protected CombinedLineBreakSequence createDataSequence(BufferedLineBreakSequence timedDataSequence,
			IIndicatorDataSequence indicatorDataSequence) {
		return new CombinedLineBreakSequence(timedDataSequence, indicatorDataSequence);
	}

	/**
	 * The provider constructor takes the buffered provider first and the feed provider second, the
	 * reverse of this method's parameters.
	 */
	@Override
	protected LineBreakIndicatorDataProvider createIndicatorDataProvider(IFeedDataProvider feedDataProvider,
			BufferedLineBreakProvider dataProvider, ICacheChangeTracker cacheChangeTracker) {
		return new LineBreakIndicatorDataProvider(dataProvider, feedDataProvider, cacheChangeTracker);
	}

}
