/*
 * Narrows the pairing to price aggregation data, so the timed side must be an
 * AbstractBufferedPriceRangeSequence. Storage and getters are inherited unchanged, and the
 * constructor only forwards its two arguments.
 */
package com.dalralix.charts.dataprovider.datasequence;

import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.AbstractBufferedPriceRangeSequence;

public class AbstractCombinedPriceRangeSequence<T extends AbstractPriceAggregationData, TDS extends AbstractBufferedPriceRangeSequence<T>>
    extends AbstractCombinedDataSequence<T, TDS> {

    public AbstractCombinedPriceRangeSequence(TDS timedDataSequence, IIndicatorDataSequence indicatorDataSequence) {
        super(timedDataSequence, indicatorDataSequence);
    }

}
