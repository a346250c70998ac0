/*
 * Fixes the price-range pairing to tick-bar data kept in a BufferedTickBarSequence, adding nothing
 * beyond constructors.
 */
package com.dalralix.charts.dataprovider.datasequence;

import com.dalralix.charts.data.datacache.tickbar.TickBarData;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedTickBarSequence;

public class CombinedTickBarSequence
        extends AbstractCombinedPriceRangeSequence<TickBarData, BufferedTickBarSequence> {

    /**
     * Creates a new tick-bar buffer and a new IndicatorDataSequence per instance, so no two
     * instances built this way start out sharing either sequence.
     */
    public CombinedTickBarSequence() {
        this(new BufferedTickBarSequence(), new IndicatorDataSequence());
    }

    public CombinedTickBarSequence(
            BufferedTickBarSequence timedDataSequence,
            IIndicatorDataSequence indicatorDataSequence) {
        super(timedDataSequence, indicatorDataSequence);
    }

}
