/*
 * Fixes the price-range pairing to Renko data kept in a BufferedRenkoSequence, adding nothing
 * beyond constructors.
 */
package com.dalralix.charts.dataprovider.datasequence;

import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedRenkoSequence;

public class CombinedRenkoSequence
        extends AbstractCombinedPriceRangeSequence<RenkoData, BufferedRenkoSequence> {

    /**
     * Creates a new Renko buffer and a new IndicatorDataSequence per instance, so no two instances
     * built this way start out sharing either sequence.
     */
    public CombinedRenkoSequence() {
        this(new BufferedRenkoSequence(), new IndicatorDataSequence());
    }

    public CombinedRenkoSequence(
            BufferedRenkoSequence timedDataSequence,
            IIndicatorDataSequence indicatorDataSequence) {
        super(timedDataSequence, indicatorDataSequence);
    }

}
