/*
 * Computes chart indicators from raw ticks, which reach the calculators as two parallel series of
 * one-second candles, one for ask prices and one for bid prices. It derives from
 * AbstractIndicatorDataProvider directly rather than the price range base used for bar types. Each
 * method calls indicatorCalculator with the formulas collection first and then
 * recAllIndicatorCalculator with the recAllFormulas collection. The two calls share the time zone,
 * the latch and a size limit equal to the maximum number of datas times the buffer size
 * multiplier; for example, 2000 times 2 gives 4000.
 */
package com.dalralix.charts.dataprovider.indicator.provider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedTicksSequence;
import com.dalralix.charts.dataprovider.indicator.IndicatorData;
import com.dalralix.charts.dataprovider.indicator.calculator.OnTicksIndicatorCalculator;
import com.dalralix.charts.dataprovider.timed.BufferedTicksProvider;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

public class TickIndicatorDataProvider extends AbstractIndicatorDataProvider<TickData, BufferedTicksSequence, BufferedTicksProvider, OnTicksIndicatorCalculator> {

    public TickIndicatorDataProvider(BufferedTicksProvider timedDataProvider, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
        super(timedDataProvider, feedDataProvider, cacheChangeTracker);
    }
    
    /**
     * Full pass in which both calculators receive the ask and bid candle series together. The ask
     * series is always passed before the bid series, matching the calculator's parameter order.
     */
    protected void calculate(BufferedTicksSequence dvs, TimedDataDescriptor dataDescriptor, Collection<IndicatorData> formulas, Collection<IndicatorData> recAllFormulas, CountDownLatch latch) {
        indicatorCalculator.calculateIndicators(formulas, dataDescriptor, getTimeZone(), dvs.getOneSecCandlesAsk(), dvs.getOneSecCandlesBid(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
        recAllIndicatorCalculator.calculateIndicators(recAllFormulas, dataDescriptor, getTimeZone(), dvs.getOneSecCandlesAsk(), dvs.getOneSecCandlesBid(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
    }

    /**
     * The range given by startIndex and count is applied to the formulas call alone.
     * recAllFormulas are handed both complete candle series, so a range of 10 candles from index
     * 50 narrows only the first calculation.
     */
    protected void calculate(BufferedTicksSequence dvs, TimedDataDescriptor dataDescriptor, int startIndex, int count, Collection<IndicatorData> formulas, Collection<IndicatorData> recAllFormulas, CountDownLatch latch) {
        indicatorCalculator.calculateIndicators(formulas, startIndex, count, dataDescriptor, getTimeZone(), dvs.getOneSecCandlesAsk(), dvs.getOneSecCandlesBid(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
        recAllIndicatorCalculator.calculateIndicators(recAllFormulas, dataDescriptor, getTimeZone(), dvs.getOneSecCandlesAsk(), dvs.getOneSecCandlesBid(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
    }

    /**
     * The formulas go through calculateLastData for the latest candle. The recAllFormulas go
     * through the full calculateIndicators call over both series.
     */
    protected void calculateInProgressData(BufferedTicksSequence dvs, TimedDataDescriptor dataDescriptor, Collection<IndicatorData> formulas, Collection<IndicatorData> recAllFormulas, CountDownLatch latch) {
        indicatorCalculator.calculateLastData(formulas, dataDescriptor, getTimeZone(), dvs.getOneSecCandlesAsk(), dvs.getOneSecCandlesBid(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
        recAllIndicatorCalculator.calculateIndicators(recAllFormulas, dataDescriptor, getTimeZone(), dvs.getOneSecCandlesAsk(), dvs.getOneSecCandlesBid(), timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier(), latch);
    }

    /**
     * Supplies the tick calculator, passing it the provider's historical tester mode flag.
     */
    @Override
    protected OnTicksIndicatorCalculator createIndicatorCalculator() {
        return new OnTicksIndicatorCalculator(timedDataProvider.isHistoricalTesterMode());
    }
    
}
