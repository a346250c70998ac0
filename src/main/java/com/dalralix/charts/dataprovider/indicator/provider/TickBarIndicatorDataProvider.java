/*
 * Computes chart indicators over buffered tick bars by handing the bar data of a
 * BufferedTickBarSequence to two calculators. Every method calls indicatorCalculator with the
 * formulas collection and then recAllIndicatorCalculator with the recAllFormulas collection,
 * reusing one CountDownLatch for both. Both calls receive the same size limit, the provider's
 * maximum number of datas multiplied by its buffer size multiplier, so 1000 and 3 give 3000. The
 * bar data and time zone are read afresh for each call rather than cached.
 */
package com.dalralix.charts.dataprovider.indicator.provider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedTickBarSequence;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;
import com.dalralix.charts.dataprovider.indicator.calculator.OnBarsIndicatorCalculator;
import com.dalralix.charts.dataprovider.timed.BufferedTickBarProvider;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

public class TickBarIndicatorDataProvider extends AbstractPriceRangeIndicatorProvider<TickBarData, BufferedTickBarSequence, BufferedTickBarProvider, OnBarsIndicatorCalculator> {

    public TickBarIndicatorDataProvider(BufferedTickBarProvider timedDataProvider, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
        super(timedDataProvider, feedDataProvider, cacheChangeTracker);
    }

    /**
     * Recalculates both formula groups across the whole buffered bar data; a null dvs fails on
     * getData() before any calculator is reached.
     */
    protected void calculate(BufferedTickBarSequence dvs, TimedDataDescriptor dataDescriptor, Collection<IndicatorData> formulas, Collection<IndicatorData> recAllFormulas, CountDownLatch latch) {
        indicatorCalculator.calculateIndicators(formulas, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
        recAllIndicatorCalculator.calculateIndicators(recAllFormulas, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
    }

    /**
     * startIndex and count reach only the first calculator. The second call has no range
     * parameters, so recAllFormulas are computed over all bars even when formulas cover, say, just
     * the 5 bars from index 200.
     */
    protected void calculate(BufferedTickBarSequence dvs, TimedDataDescriptor dataDescriptor, int startIndex, int count, Collection<IndicatorData> formulas, Collection<IndicatorData> recAllFormulas, CountDownLatch latch) {
        indicatorCalculator.calculateIndicators(formulas, startIndex, count, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
        recAllIndicatorCalculator.calculateIndicators(recAllFormulas, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
    }
    
    /**
     * Updates the bar still forming: calculateLastData handles the formulas, and the
     * recAllFormulas are recalculated over the full data as in a full pass.
     */
    protected void calculateInProgressData(BufferedTickBarSequence dvs, TimedDataDescriptor dataDescriptor, Collection<IndicatorData> formulas, Collection<IndicatorData> recAllFormulas, CountDownLatch latch) {
        indicatorCalculator.calculateLastData(formulas, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
        recAllIndicatorCalculator.calculateIndicators(recAllFormulas, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
    }
   
    /**
     * Supplies the bar calculator, built with the provider's historical tester mode flag.
     */
    @Override
    protected OnBarsIndicatorCalculator createIndicatorCalculator() {
        return new OnBarsIndicatorCalculator(timedDataProvider.isHistoricalTesterMode());
    }
}
