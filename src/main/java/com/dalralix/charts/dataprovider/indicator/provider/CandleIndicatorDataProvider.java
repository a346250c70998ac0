/*
 * Computes indicators over buffered candle data by passing the candle sequence to two calculators:
 * one for instrument-specific formulas and one for rec-all formulas. The full, ranged and
 * in-progress passes differ only in how the instrument-specific calculator is called. The rec-all
 * calculator always gets a full calculateIndicators call. Every call receives the same capacity,
 * taken from the timed provider, and the same completion latch.
 */
package com.dalralix.charts.dataprovider.indicator.provider;

import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedCandlesSequence;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;
import com.dalralix.charts.dataprovider.indicator.calculator.OnBarsIndicatorCalculator;
import com.dalralix.charts.dataprovider.timed.BufferedCandlesProvider;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Extends the generic indicator provider directly, with its type parameters bound to CandleData
 * and the buffered candle sequence and provider.
 */
public class CandleIndicatorDataProvider extends AbstractIndicatorDataProvider<CandleData, BufferedCandlesSequence, BufferedCandlesProvider, OnBarsIndicatorCalculator> {

	public CandleIndicatorDataProvider(BufferedCandlesProvider timedDataProvider, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(timedDataProvider, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * Full pass: instrument-specific formulas run first, then rec-all formulas, both over
	 * data.getData(). The capacity argument is getMaxNumberOfDatas() times
	 * getBufferSizeMultiplier(), so 500 and 4 give 2000.
	 */
	@Override
	protected void calculate(BufferedCandlesSequence data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
			Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateIndicators(instrumentSpecificFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}

	/**
	 * Only the instrument-specific calculator receives startInd and endInd. Rec-all formulas are
	 * still recomputed over the whole sequence, whatever the range.
	 */
	@Override
	protected void calculate(BufferedCandlesSequence data, TimedDataDescriptor bufferData, int startInd, int endInd,
			Collection<IndicatorData> instrumentSpecificFormulas, Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateIndicators(instrumentSpecificFormulas, startInd, endInd, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}
	
	/**
	 * For the element still in progress, instrument-specific formulas use calculateLastData, while
	 * rec-all formulas again get a complete calculateIndicators call with the same latch.
	 */
	@Override
	protected void calculateInProgressData(BufferedCandlesSequence data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
			Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateLastData(instrumentSpecificFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}

	/**
	 * Builds a new calculator configured with the timed provider's historical-tester flag as it
	 * stands when this method runs.
	 */
	@Override
	protected OnBarsIndicatorCalculator createIndicatorCalculator() {
		return new OnBarsIndicatorCalculator(timedDataProvider.isHistoricalTesterMode());
	}

}
