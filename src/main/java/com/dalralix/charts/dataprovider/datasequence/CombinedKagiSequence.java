/*
 * Fixes the price-range pairing to Kagi data kept in a BufferedKagiSequence, adding only
 * constructors.
 */
package com.dalralix.charts.dataprovider.datasequence;

import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedKagiSequence;

public class CombinedKagiSequence
        extends AbstractCombinedPriceRangeSequence<KagiData, BufferedKagiSequence> {

    /**
     * Each no-argument instance gets its own new Kagi buffer and IndicatorDataSequence, so no two
     * instances built this way start out sharing either sequence.
     */
    public CombinedKagiSequence() {
        this(new BufferedKagiSequence(), new IndicatorDataSequence());
    }

    public CombinedKagiSequence(
            BufferedKagiSequence timedDataSequence,
            IIndicatorDataSequence indicatorDataSequence) {
        super(timedDataSequence, indicatorDataSequence);
    }

}
