/*
 * Computes chart indicators over buffered Renko bars by passing the data of a
 * BufferedRenkoSequence to two calculators. Each calculation method sends the formulas collection
 * to indicatorCalculator first and then the recAllFormulas collection to
 * recAllIndicatorCalculator. Both calls share one time zone, one size limit and one
 * CountDownLatch. The limit is the provider's maximum number of datas times its buffer size
 * multiplier, so a maximum of 500 and a multiplier of 4 give 2000.
 */
package com.dalralix.charts.dataprovider.indicator.provider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedRenkoSequence;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;
import com.dalralix.charts.dataprovider.indicator.calculator.OnBarsIndicatorCalculator;
import com.dalralix.charts.dataprovider.timed.BufferedRenkoProvider;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

public class RenkoBarIndicatorDataProvider extends AbstractPriceRangeIndicatorProvider<RenkoData, BufferedRenkoSequence, BufferedRenkoProvider, OnBarsIndicatorCalculator>{

    public RenkoBarIndicatorDataProvider(BufferedRenkoProvider timedDataProvider, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
        super(timedDataProvider, feedDataProvider, cacheChangeTracker);
    }
    
    /**
     * Full pass in which both calculators read all of dvs.getData(); dvs must not be null because
     * its data is read before either call.
     */
    protected void calculate(BufferedRenkoSequence dvs, TimedDataDescriptor dataDescriptor, Collection<IndicatorData> formulas, Collection<IndicatorData> recAllFormulas, CountDownLatch latch) {
        indicatorCalculator.calculateIndicators(formulas, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
        recAllIndicatorCalculator.calculateIndicators(recAllFormulas, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
    }

    /**
     * Only the first call is bounded by startIndex and count. The recAllFormulas still go through
     * the overload without a range, so a request with startIndex 100 and count 5 limits formulas
     * to that range but hands recAllFormulas the whole sequence.
     */
    protected void calculate(BufferedRenkoSequence dvs, TimedDataDescriptor dataDescriptor, int startIndex, int count, Collection<IndicatorData> formulas, Collection<IndicatorData> recAllFormulas, CountDownLatch latch) {
        indicatorCalculator.calculateIndicators(formulas, startIndex, count, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
        recAllIndicatorCalculator.calculateIndicators(recAllFormulas, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
    }
    
    /**
     * For in-progress data, the formulas go through calculateLastData. The recAllFormulas go
     * through the same full calculateIndicators call that a full pass makes.
     */
    protected void calculateInProgressData(BufferedRenkoSequence dvs, TimedDataDescriptor dataDescriptor, Collection<IndicatorData> formulas, Collection<IndicatorData> recAllFormulas, CountDownLatch latch) {
        indicatorCalculator.calculateLastData(formulas, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
        recAllIndicatorCalculator.calculateIndicators(recAllFormulas, dataDescriptor, getTimeZone(), dvs.getData(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
    }

    /**
     * Builds the calculator type this provider is parameterised with and passes on the provider's
     * historical tester mode flag unchanged.
     */
    @Override
    protected OnBarsIndicatorCalculator createIndicatorCalculator() {
        return new OnBarsIndicatorCalculator(timedDataProvider.isHistoricalTesterMode());
    }
    
}
