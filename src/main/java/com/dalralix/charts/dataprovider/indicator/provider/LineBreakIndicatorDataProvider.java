/*
 * Calculates indicators on buffered line-break data. Each pass hands the line-break sequence's
 * data, the descriptor and the time zone first to the instrument-specific calculator, then to the
 * rec-all calculator. The full, ranged and in-progress variants differ only in the first call. The
 * rec-all formulas are always fully recalculated, and every call shares the caller's latch and the
 * same capacity figure.
 */
package com.dalralix.charts.dataprovider.indicator.provider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedLineBreakSequence;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;
import com.dalralix.charts.dataprovider.indicator.calculator.OnBarsIndicatorCalculator;
import com.dalralix.charts.dataprovider.timed.BufferedLineBreakProvider;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Specialises the price-range base for LineBreakData together with the buffered line-break
 * sequence and provider.
 */
public class LineBreakIndicatorDataProvider extends AbstractPriceRangeIndicatorProvider<LineBreakData, BufferedLineBreakSequence, BufferedLineBreakProvider, OnBarsIndicatorCalculator> {

	public LineBreakIndicatorDataProvider(BufferedLineBreakProvider timedDataProvider, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
		super(timedDataProvider, feedDataProvider, cacheChangeTracker);
	}

	/**
	 * Recomputes both formula groups over all of data.getData(). Capacity is getMaxNumberOfDatas()
	 * × getBufferSizeMultiplier(); with 1000 and 3 that is 3000.
	 */
	@Override
	protected void calculate(BufferedLineBreakSequence data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
			Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateIndicators(instrumentSpecificFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}

	/**
	 * The index window startInd..endInd reaches only the instrument-specific calculator. The
	 * rec-all call ignores it and processes the full sequence.
	 */
	@Override
	protected void calculate(BufferedLineBreakSequence data, TimedDataDescriptor bufferData, int startInd, int endInd,
			Collection<IndicatorData> instrumentSpecificFormulas, Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateIndicators(instrumentSpecificFormulas, startInd, endInd, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}
	
	/**
	 * Handles the element still being formed: instrument-specific formulas go through
	 * calculateLastData, and rec-all formulas again get a complete calculateIndicators call.
	 */
	@Override
	protected void calculateInProgressData(BufferedLineBreakSequence data, TimedDataDescriptor bufferData, Collection<IndicatorData> instrumentSpecificFormulas,
			Collection<IndicatorData> recAllFormulas, CountDownLatch doneSignal) {
		this.indicatorCalculator.calculateLastData(instrumentSpecificFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
		this.recAllIndicatorCalculator.calculateIndicators(recAllFormulas, bufferData, getTimeZone(), data.getData(),
				timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), doneSignal);
	}

	/**
	 * Creates a fresh bar-based calculator whose mode follows the timed provider's
	 * historical-tester flag when this is called.
	 */
	@Override
	protected OnBarsIndicatorCalculator createIndicatorCalculator() {
		return new OnBarsIndicatorCalculator(timedDataProvider.isHistoricalTesterMode());
	}

}
