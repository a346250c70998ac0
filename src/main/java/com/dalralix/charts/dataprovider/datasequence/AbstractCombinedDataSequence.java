/*
 * Pairs one buffered timed data sequence with one indicator data sequence and exposes both through
 * the ICombinedDataSequence getters. Both references come from the constructor and can be replaced
 * later. The getters return whatever was last stored, with no copying or null checks.
 */
package com.dalralix.charts.dataprovider.datasequence;

import com.dalralix.api.ITimedData;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.IBufferedTimedDataSequence;

public class AbstractCombinedDataSequence<T extends ITimedData, TDS extends IBufferedTimedDataSequence<T>> implements ICombinedDataSequence<T, TDS> {

    private TDS timedDataSequence;
    private IIndicatorDataSequence indicatorDataSequence;

    public AbstractCombinedDataSequence(TDS timedDataSequence, IIndicatorDataSequence indicatorDataSequence) {
        this.timedDataSequence = timedDataSequence;
        this.indicatorDataSequence = indicatorDataSequence;
    }

    /**
     * Swaps only the timed side and leaves the indicator sequence as it was, so a caller replacing
     * both must call both setters.
     */
    public void setTimedDataSequence(TDS timedDataSequence) {
        this.timedDataSequence = timedDataSequence;
    }

    public void setIndicatorDataSequence(IIndicatorDataSequence indicatorDataSequence) {
        this.indicatorDataSequence = indicatorDataSequence;
    }

    @Override
    public TDS getTimedDataSequence() {
        return timedDataSequence;
    }

    @Override
    public IIndicatorDataSequence getIndicatorDataSequence() {
        return indicatorDataSequence;
    }
    
}
