/*
 * Binds the generic cache loading progress listener to tick data and tick cache requests; it adds
 * no behaviour, and the constructor only passes its arguments on.
 */
package com.dalralix.charts.dataprovider.listener;

import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.dataprovider.data.TickCacheRequest;

public class TickCacheLoadingProgressListener extends TimedDataCacheLoadingProgressListener<TickData, TickCacheRequest> {

    public TickCacheLoadingProgressListener(TickCacheRequest dataCacheRequest,
            ITimedDataCacheLoadListener<TickData, TickCacheRequest> dataCacheLoadListener) {
        super(dataCacheRequest, dataCacheLoadListener);
    }
}
