package com.dalralix.charts.dataprovider.datasequence;

import com.dalralix.api.ITimedData;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.IBufferedTimedDataSequence;

/**
 * Interface which combines a timed data sequence with an indicator data sequence
 *
 * @param <T> The data Type (extends {@link ITimedData})
 * @param <TDS> The TimedDataSequence Type (extends {@link IBufferedTimedDataSequence})
 */
public interface ICombinedDataSequence<T extends ITimedData, TDS extends IBufferedTimedDataSequence<T>> {

    /**
     * The generic bound ties the returned sequence to the data type T.
     */
    TDS getTimedDataSequence();

    /**
     * The indicator side has no type parameter, so it is the same type for every data kind.
     */
    IIndicatorDataSequence getIndicatorDataSequence();
}
