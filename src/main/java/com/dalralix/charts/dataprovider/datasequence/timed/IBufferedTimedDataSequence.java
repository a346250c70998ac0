/*
 * Contract for a buffered sequence of timed items. It exposes range bounds, price min and max, and
 * item access with or without the extras held around the visible range. It also offers time and
 * volume lookups and the indices that locate the sequence in its source data.
 */
package com.dalralix.charts.dataprovider.datasequence.timed;

import com.dalralix.api.ITimedData;

public interface IBufferedTimedDataSequence<T extends ITimedData> {

    boolean isEmpty();

    int size();

    int size(boolean withExtras);

    long getFrom();

    long getTo();

    double getMin();

    double getMax();

    T[] getData();

    T getData(int index);

    T getData(int index, boolean withExtras);

    T getLastData();

    T getFirstData();

    boolean isLatestDataIncluded();

    boolean isLatestTimeIncluded();

    boolean isInProgressDataVisible();

    int getExtraBefore();

    int getExtraAfter();

    boolean intersects(long from, long to);

    int indexOf(long from);

    int timeIndex(long from);

    long getTime(int index);

    int volumeIndex(double volume);

    int firstVolumeIndex();

    int lastVolumeIndex();

    double getVolumeOffset(int index);

    double getTotalVisibleVolume();

    double getMinVisibleVolume();

    /**
     * In BufferedTicksSequence, this index plus the one-second extra-before count is the offset
     * between absolute and relative indices.
     */
    int getDataLocationFromIndex();

    int getDataLocationToIndex();

}
