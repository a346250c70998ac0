/*
 * Drives indicator calculation over buffered range-bar data. Each pass gives the range-bar
 * sequence's data to the instrument-specific calculator and then to the rec-all calculator, along
 * with the descriptor, time zone, a capacity derived from the timed provider, and the caller's
 * latch. The three pass kinds vary only the instrument-specific call; rec-all formulas always get
 * a full calculateIndicators.
 */
package com.dalralix.charts.dataprovider.indicator.provider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedRangeBarSequence;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;
import com.dalralix.charts.dataprovider.indicator.calculator.OnBarsIndicatorCalculator;
import com.dalralix.charts.dataprovider.timed.BufferedRangeBarProvider;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Ties the price-range base to PriceRangeData and the buffered range-bar sequence and provider.
 */
public class RangeBarIndicatorDataProvider extends AbstractPriceRangeIndicatorProvider<PriceRangeData, BufferedRangeBarSequence, BufferedRangeBarProvider, OnBarsIndicatorCalculator> {

	public RangeBarIndicatorDataProvider(BufferedRangeBarProvider timedDataProvider, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(timedDataProvider, feedDataProvider, cacheChangeTracker);
	}
	
	/**
	 * Both formula groups are calculated over the whole sequence. The capacity is
	 * getMaxNumberOfDatas() × getBufferSizeMultiplier(); for example, 400 and 5 make 2000.
	 */
	@Override
	protected void calculate(BufferedRangeBarSequence data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
			Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateIndicators(instrumentSpecificFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}

	/**
	 * The start and end indices are applied to instrument-specific formulas alone. The rec-all
	 * calculator still covers the full data.
	 */
	@Override
	protected void calculate(BufferedRangeBarSequence data, TimedDataDescriptor bufferData, int startInd, int endInd,
			Collection<IndicatorData> instrumentSpecificFormulas, Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateIndicators(instrumentSpecificFormulas, startInd, endInd, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}
	
	/**
	 * The in-progress element is refreshed with calculateLastData for instrument-specific
	 * formulas, followed by a complete rec-all pass sharing the same doneSignal.
	 */
	@Override
	protected void calculateInProgressData(BufferedRangeBarSequence data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
			Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateLastData(instrumentSpecificFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}

	/**
	 * Each invocation builds a new calculator whose historical-tester setting is copied from the
	 * timed provider.
	 */
	@Override
	protected OnBarsIndicatorCalculator createIndicatorCalculator() {
		return new OnBarsIndicatorCalculator(timedDataProvider.isHistoricalTesterMode());
	}

}
