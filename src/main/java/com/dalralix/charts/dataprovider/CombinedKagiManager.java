/*
 * Binds the price-range manager to Kagi data by supplying its three factories. A buffered Kagi
 * provider is created first, a Kagi indicator provider is built over it, and requested sequences
 * are wrapped as combined Kagi sequences. Fetching, listeners, time zone and start/stop all come
 * from the base classes.
 */
package com.dalralix.charts.dataprovider;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.CombinedKagiSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedKagiSequence;
import com.dalralix.charts.dataprovider.indicator.provider.KagiIndicatorDataProvider;
import com.dalralix.charts.dataprovider.timed.BufferedKagiProvider;

public class CombinedKagiManager extends AbstractCombinedPriceRangeManager<KagiData, BufferedKagiSequence, CombinedKagiSequence, 
        BufferedKagiProvider, KagiIndicatorDataProvider> {

    public CombinedKagiManager(TimedDataDescriptor dataDescriptor, int maxSequenceSize, long time,
            IFeedDataProvider feedDataProvider,  ICacheChangeTracker cacheChangeTracker) {
        super(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
    }

    @Override
    protected BufferedKagiProvider createBufferedTimedDataProvider(TimedDataDescriptor dataDescriptor,
            int maxSequenceSize, Long time, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
        // Runs inside the base constructor, so it must not use fields of this class; the time may
        // be null.
        return new BufferedKagiProvider(dataDescriptor, maxSequenceSize, time, feedDataProvider, cacheChangeTracker);
    }

    @Override
    protected CombinedKagiSequence createDataSequence(BufferedKagiSequence timedDataSequence,
            IIndicatorDataSequence indicatorDataSequence) {
        // The indicator sequence is null for buffered requests and whenever indicator data is not
        // needed.
        return new CombinedKagiSequence(timedDataSequence, indicatorDataSequence);
    }

    @Override
    protected KagiIndicatorDataProvider createIndicatorDataProvider(IFeedDataProvider feedDataProvider, 
            BufferedKagiProvider dataProvider, ICacheChangeTracker cacheChangeTracker) {
        // Built after and from the Kagi provider, so its indicators read the same buffered Kagi
        // data.
        return new KagiIndicatorDataProvider(dataProvider, feedDataProvider, cacheChangeTracker);
    }

}
