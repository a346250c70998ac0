/*
 * Holds one load's descriptor and counts, collects the loaded items in a synchronized list, and
 * carries a stop flag the loader can poll.
 */
package com.dalralix.charts.dataprovider.data;

import com.dalralix.api.ITimedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One load of a chart's data: what is asked for, the data that arrive, and a flag that stops it.
 */
public class TimedDataCacheRequest<T extends ITimedData> {
    private final TimedDataDescriptor dataDescriptor;
    private final DataCountRequest dataCountRequest;
    /**
     * Single calls are synchronized, but iterating needs a synchronized block on the list itself.
     */
    private final List<T> result = Collections.synchronizedList(new ArrayList<T>());
    /**
     * volatile, so a stop set from another thread is seen by the loading thread.
     */
    private volatile boolean loadingStopped;

    public TimedDataCacheRequest(TimedDataDescriptor dataDescriptor, DataCountRequest dataCountRequest) {
        // New descriptor and count objects are built from the arguments, so later setup calls on
        // the caller's DataCountRequest don't reach this request.
        this.dataDescriptor = new TimedDataDescriptor(dataDescriptor);
        this.dataCountRequest = new DataCountRequest(dataCountRequest);
    }

    public TimedDataDescriptor getDataDescriptor() {
        return dataDescriptor;
    }

    public DataCountRequest getDataCountRequest() {
        return dataCountRequest;
    }

    public List<T> getResult() {
        return result;
    }

    public boolean isLoadingStopped() {
        return loadingStopped;
    }

    public void stopLoading() {
        loadingStopped = true;
    }
}
