/*
 * Fixes the price-range pairing to PriceRangeData kept in a BufferedRangeBarSequence, adding
 * nothing beyond constructors.
 */
package com.dalralix.charts.dataprovider.datasequence;

import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedRangeBarSequence;

public class CombinedRangeBarSequence
        extends AbstractCombinedPriceRangeSequence<PriceRangeData, BufferedRangeBarSequence> {

    /**
     * Creates a new range-bar buffer and a new IndicatorDataSequence per instance, so no two
     * instances built this way start out sharing either sequence.
     */
    public CombinedRangeBarSequence() {
        this(new BufferedRangeBarSequence(), new IndicatorDataSequence());
    }

    public CombinedRangeBarSequence(
            BufferedRangeBarSequence timedDataSequence,
            IIndicatorDataSequence indicatorDataSequence) {
        super(timedDataSequence, indicatorDataSequence);
    }

}
