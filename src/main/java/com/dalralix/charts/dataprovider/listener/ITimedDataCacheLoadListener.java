/*
 * Callback told when a cache load for a request ends, with whether all data loaded and any error.
 */
package com.dalralix.charts.dataprovider.listener;

import com.dalralix.api.ITimedData;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;

public interface ITimedDataCacheLoadListener<T extends ITimedData, R extends TimedDataCacheRequest<T>> {

    public void dataLoaded(boolean allDataLoaded, R dataCacheRequest, Throwable e);
}
