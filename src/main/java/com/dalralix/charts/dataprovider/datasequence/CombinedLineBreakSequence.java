/*
 * Fixes the price-range pairing to line-break data kept in a BufferedLineBreakSequence, adding
 * nothing beyond constructors.
 */
package com.dalralix.charts.dataprovider.datasequence;

import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedLineBreakSequence;

public class CombinedLineBreakSequence
        extends AbstractCombinedPriceRangeSequence<LineBreakData, BufferedLineBreakSequence> {

    /**
     * Creates a new line-break buffer and a new IndicatorDataSequence per instance, so no two
     * instances built this way start out sharing either sequence.
     */
    public CombinedLineBreakSequence() {
        this(new BufferedLineBreakSequence(), new IndicatorDataSequence());
    }

    public CombinedLineBreakSequence(
            BufferedLineBreakSequence timedDataSequence,
            IIndicatorDataSequence indicatorDataSequence) {
        super(timedDataSequence, indicatorDataSequence);
    }

}
