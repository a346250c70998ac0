/*
 * Fixes the price-range pairing to point-and-figure data kept in a BufferedPointAndFigureSequence,
 * adding nothing beyond constructors.
 */
package com.dalralix.charts.dataprovider.datasequence;

import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.BufferedPointAndFigureSequence;

public class CombinedPointAndFigureSequence
        extends AbstractCombinedPriceRangeSequence<PointAndFigureData, BufferedPointAndFigureSequence> {

    /**
     * Creates a new point-and-figure buffer and a new IndicatorDataSequence per instance, so no
     * two instances built this way start out sharing either sequence.
     */
    public CombinedPointAndFigureSequence() {
        this(new BufferedPointAndFigureSequence(), new IndicatorDataSequence());
    }

    public CombinedPointAndFigureSequence(
            BufferedPointAndFigureSequence timedDataSequence,
            IIndicatorDataSequence indicatorDataSequence) {
        super(timedDataSequence, indicatorDataSequence);
    }

}
