/*
 * Runs indicator formulas over buffered kagi data. The kagi sequence's data is handed to an
 * instrument-specific calculator and to a separate calculator for rec-all formulas. There are
 * three passes: full, index-ranged and in-progress. Only the instrument-specific call changes
 * between them; the rec-all call is a full calculateIndicators every time.
 */
package com.dalralix.charts.dataprovider.indicator.provider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedKagiSequence;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;
import com.dalralix.charts.dataprovider.indicator.calculator.OnBarsIndicatorCalculator;
import com.dalralix.charts.dataprovider.timed.BufferedKagiProvider;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Binds the price-range base to KagiData with its buffered kagi sequence and provider, and uses
 * the bar-based calculator.
 */
public class KagiIndicatorDataProvider extends AbstractPriceRangeIndicatorProvider<KagiData, BufferedKagiSequence, BufferedKagiProvider, OnBarsIndicatorCalculator> {

	public KagiIndicatorDataProvider(BufferedKagiProvider timedDataProvider, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(timedDataProvider, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * Full recalculation of both formula groups. The capacity passed is the provider's maximum
	 * data count multiplied by its buffer multiplier, so 300 and 2 give 600.
	 */
	@Override
	protected void calculate(BufferedKagiSequence data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
			Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateIndicators(instrumentSpecificFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}

	/**
	 * startInd and endInd limit only the instrument-specific formulas. Rec-all formulas are
	 * recomputed across the entire sequence regardless of the range.
	 */
	@Override
	protected void calculate(BufferedKagiSequence data, TimedDataDescriptor bufferData, int startInd, int endInd,
			Collection<IndicatorData> instrumentSpecificFormulas, Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateIndicators(instrumentSpecificFormulas, startInd, endInd, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}
	
	/**
	 * Updates the in-progress element: calculateLastData handles the instrument-specific formulas,
	 * then a full pass handles the rec-all formulas, and both receive the same doneSignal.
	 */
	@Override
	protected void calculateInProgressData(BufferedKagiSequence data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
			Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateLastData(instrumentSpecificFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}

	/**
	 * Every call creates a new calculator, configured by whether the timed provider reports
	 * historical tester mode.
	 */
	@Override
	protected OnBarsIndicatorCalculator createIndicatorCalculator() {
		return new OnBarsIndicatorCalculator(timedDataProvider.isHistoricalTesterMode());
	}

}
