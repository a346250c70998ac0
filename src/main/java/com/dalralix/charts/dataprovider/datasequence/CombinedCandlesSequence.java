/*
 * Fixes the pairing to candle data kept in a BufferedCandlesSequence, extending the general
 * combined class directly rather than the price-range variant.
 */
package com.dalralix.charts.dataprovider.datasequence;

import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedCandlesSequence;

public class CombinedCandlesSequence
        extends AbstractCombinedDataSequence<CandleData, BufferedCandlesSequence> {

    /**
     * Creates a new candle buffer and a new IndicatorDataSequence, so no two instances built this
     * way start out sharing either sequence.
     */
    public CombinedCandlesSequence() {
        this(new BufferedCandlesSequence(), new IndicatorDataSequence());
    }

    public CombinedCandlesSequence(
            BufferedCandlesSequence timedDataSequence,
            IIndicatorDataSequence indicatorDataSequence) {
        super(timedDataSequence, indicatorDataSequence);
    }

}
