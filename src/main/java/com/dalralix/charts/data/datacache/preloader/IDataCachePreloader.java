package com.dalralix.charts.data.datacache.preloader;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.wrapper.TimeInterval;

import java.util.List;

/**
 * Interface to allow pre-loading of tick data in cache during 
 * not heavy loaded periods. Different implementations outside of cache framework can differ 
 * but framewok will have at least several generic implementation for batches of instruments 
 * and for different priority pre-loading.
 */
public interface IDataCachePreloader {
    
    /**
     * This should not be delay operation. Should submit internal, non-blocking, thread to cache 
     * stuff and return immediately. Check timeInterval parameter in pre-load contorol to stop 
     * data loading in cache.  
     * 
     * @param instruments it will load ticks for instruments, cache 
     * will manage if need it based on size.
     * @param timeInterval represents only interval for ticks but not for instruments. 
     * @param preLoadControl time interval can be increased if main processor will load data.
     */
    void loadTicksInCache(List<Instrument> instruments, TimeInterval timeInterval, 
            DataCachePreloadControl preLoadControl);
    
    /**
     * @param instrumentsWithTimeIntervals should have pairs of instruments 
     * and their related time intervals. Instruments and time intervals should not be filtered by 
     * implementation of interface and should be managed by overall caching mechanism.
     * @param preLoadControl time interval can be increased if main processor will load data.
     */
    void loadTicksInCache(List<InstrumentTimeInterval> instrumentsWithTimeIntervals, 
            DataCachePreloadControl preLoadControl);
}
