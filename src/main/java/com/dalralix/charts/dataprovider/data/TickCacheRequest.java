package com.dalralix.charts.dataprovider.data;

import com.dalralix.charts.data.datacache.TickData;

/**
 * A load of a tick chart's seconds.
 */
public class TickCacheRequest extends TimedDataCacheRequest<TickData> {

    public TickCacheRequest(TimedDataDescriptor dataDescriptor, DataCountRequest dataCountRequest) {
        // All the behaviour is in TimedDataCacheRequest, with the data typed as TickData.
        super(dataDescriptor, dataCountRequest);
    }
}
