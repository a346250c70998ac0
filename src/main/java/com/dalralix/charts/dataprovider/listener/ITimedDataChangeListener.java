/*
 * Callbacks a timed data source uses to announce changes: changed spans of data, updates to the
 * latest known item, loading start and finish, progress percentages and a new maximum buffer size.
 * Span changes and last-known-data changes each come as a regular and a "very frequent" method
 * with the same parameters, so a listener can handle high-rate updates separately.
 */
package com.dalralix.charts.dataprovider.listener;

import com.dalralix.api.ITimedData;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.math.dataprovider.TargetProcessEnum;

import java.math.BigDecimal;

public interface ITimedDataChangeListener {

    /**
     * The changed span is given as start and end values for the described data, together with the
     * original item and a flag telling whether the new data was added on the right.
     */
    public void dataChanged(long start, long end, TimedDataDescriptor dataDescriptor, ITimedData originalData,
            boolean newDataOnRight);

    public void veryFrequentDataChanged(long start, long end, TimedDataDescriptor dataDescriptor,
            ITimedData originalData, boolean newDataOnRight);

    public void loadingStarted(Object source, final TimedDataDescriptor timedDataDescriptor);

    public void loadingFinished(Object source, final TimedDataDescriptor timedDataDescriptor);

    public void percentUpdated(Object source, final BigDecimal percentUpdated, TargetProcessEnum targetProcess);

    public void lastKnownDataChanged(ITimedData lastKnownData, TimedDataDescriptor dataDescriptor, boolean nowReturning);

    public void veryFrequentLastKnownDataChanged(ITimedData lastKnownData, TimedDataDescriptor dataDescriptor,
            boolean nowReturning);

    /**
     * The max number of bars (ticks/candles/etc.) we can return per one request has changed
     * 
     * @param count
     *            the max number of bars we can return
     */
    public void maxBufferSizeChanged(int count);

}
