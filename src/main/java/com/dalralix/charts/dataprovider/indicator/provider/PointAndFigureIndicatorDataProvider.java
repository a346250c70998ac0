/*
 * Produces indicator values for buffered point-and-figure data. Two calculators share the work:
 * one for instrument-specific formulas, whose call varies between full, ranged and last-element
 * modes, and one for rec-all formulas, which is always run as a full calculation. Both receive the
 * same sequence data, descriptor, time zone, capacity and completion latch, with the
 * instrument-specific call made first.
 */
package com.dalralix.charts.dataprovider.indicator.provider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedPointAndFigureSequence;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;
import com.dalralix.charts.dataprovider.indicator.calculator.OnBarsIndicatorCalculator;
import com.dalralix.charts.dataprovider.timed.BufferedPointAndFigureProvider;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Fixes the price-range base to PointAndFigureData and the matching buffered sequence and
 * provider.
 */
public class PointAndFigureIndicatorDataProvider extends AbstractPriceRangeIndicatorProvider<PointAndFigureData, BufferedPointAndFigureSequence, BufferedPointAndFigureProvider, OnBarsIndicatorCalculator> {

	public PointAndFigureIndicatorDataProvider(BufferedPointAndFigureProvider timedDataProvider, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(timedDataProvider, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * Full pass over data.getData() for both groups. The size argument multiplies the provider's
	 * maximum data count by its buffer multiplier, so 250 and 4 yield 1000.
	 */
	@Override
	protected void calculate(BufferedPointAndFigureSequence data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
			Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateIndicators(instrumentSpecificFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}

	/**
	 * Only instrument-specific formulas are limited to startInd through endInd. Rec-all formulas
	 * still run across every element of the sequence.
	 */
	@Override
	protected void calculate(BufferedPointAndFigureSequence data, TimedDataDescriptor bufferData, int startInd, int endInd,
			Collection<IndicatorData> instrumentSpecificFormulas, Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateIndicators(instrumentSpecificFormulas, startInd, endInd, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}
	
	/**
	 * Instrument-specific formulas recompute just the latest element via calculateLastData.
	 * Rec-all formulas are not narrowed and are computed in full again.
	 */
	@Override
	protected void calculateInProgressData(BufferedPointAndFigureSequence data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
			Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateLastData(instrumentSpecificFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}

	/**
	 * Returns a new bar-based calculator set up with the historical-tester flag read from the
	 * timed provider at this moment.
	 */
	@Override
	protected OnBarsIndicatorCalculator createIndicatorCalculator() {
		return new OnBarsIndicatorCalculator(timedDataProvider.isHistoricalTesterMode());
	}

}
