/*
 * Declares a provider that keeps a size-bounded buffer of timed data for a TimedDataDescriptor.
 * start and stop control its activity, and the buffer can be resized, cleared or reloaded from a
 * time. Callers read sequences of type S around a time, the in-progress item and the first and
 * last data times, and can register change listeners.
 */
package com.dalralix.charts.dataprovider.timed;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.timed.IBufferedTimedDataSequence;
import com.dalralix.charts.dataprovider.listener.ITimedDataChangeListener;

public interface IBufferedTimedDataProvider<T extends ITimedData, S extends IBufferedTimedDataSequence<T>> {

    void start();

    void stop();

    boolean isActive();

    boolean isHistoricalTesterMode();

    TimedDataDescriptor getDataDescriptor();

    void changeDataDescriptor(TimedDataDescriptor dataDescriptor);

    void setMasterInstrument(Instrument instrument);

    int getMaxNumberOfDatas();

    int getBufferSizeMultiplier();

    void changeMaxBufferSize(int maxBufferSize);

    void adjustBufferSize(int minimumBufferSize, int maxDesiredBufferSize);

    void clear();

    void reloadDataFrom(long time);

    /**
     * Takes extra items on each side besides the counts before and after time, plus flags for
     * extending bounds and filling gaps.
     */
    S getDataSequence(
            int numBefore, int numAfter, long time,
            int numExtraBefore, int numExtraAfter, boolean isProhibitBoundsExtending, boolean isAutofillGaps);

    S getBufferedDataSequence(int numBefore, long time, int numAfter);

    S getBufferedDataSequence();

    boolean isAnyLoadingInProgress();

    T getInProgressData();

    Long getFirstDataTime();

    Long getFirstDataTime(Period period);

    Long getLastDataTime();

    Long getBufferLastDataTime();

    void addDataChangeListener(ITimedDataChangeListener listener);

    void removeDataChangeListener(ITimedDataChangeListener listener);

}
