/*
 * Fixes the pairing to raw tick data in a BufferedTicksSequence, extending the general combined
 * class directly, as candles do.
 */
package com.dalralix.charts.dataprovider.datasequence;

import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedTicksSequence;

public class CombinedTicksSequence
    extends AbstractCombinedDataSequence<TickData, BufferedTicksSequence> {

    /**
     * Creates a new tick buffer and a new IndicatorDataSequence, so no two instances built this
     * way start out sharing either sequence.
     */
    public CombinedTicksSequence() {
        this(new BufferedTicksSequence(), new IndicatorDataSequence());
    }

    public CombinedTicksSequence(BufferedTicksSequence timedDataSequence, IIndicatorDataSequence indicatorDataSequence) {
        super(timedDataSequence, indicatorDataSequence);
    }

}
