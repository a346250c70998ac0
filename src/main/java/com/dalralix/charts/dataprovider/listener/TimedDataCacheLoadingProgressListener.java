/*
 * Adapts loading progress callbacks from the data cache to a per-request load listener, and can
 * also drive a percent progress listener. When loading finishes it records that, reports the
 * request and its outcome to the load listener, and on full success tops the percent listener up
 * to its total. stopJob reports the request's stopped flag, and updatePercentListener advances
 * progress by the step given to setPercentListener.
 */
package com.dalralix.charts.dataprovider.listener;

import com.dalralix.api.ITimedData;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.dataprovider.data.TimedDataCacheRequest;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimedDataCacheLoadingProgressListener<T extends ITimedData, CR extends TimedDataCacheRequest<T>> implements
        ILoadingProgressListener {

    protected static final Logger LOGGER = LoggerFactory.getLogger(TimedDataCacheLoadingProgressListener.class);

    private final CR dataCacheRequest;
    private final ITimedDataCacheLoadListener<T, CR> dataCacheLoadListener;

    private IPercentLoadingProgressListener percentListener;
    private BigDecimal updateStep;
    private boolean loadingFinished;

    public TimedDataCacheLoadingProgressListener(CR dataCacheRequest,
            ITimedDataCacheLoadListener<T, CR> dataCacheLoadListener) {
        this.dataCacheRequest = dataCacheRequest;
        this.dataCacheLoadListener = dataCacheLoadListener;
    }

    @Override
    public void dataLoaded(long start, long end, long currentPosition, String information) {
        // do nothing
    }

    @Override
    public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition, Throwable e) {
        loadingFinished = true;
        dataCacheLoadListener.dataLoaded(allDataLoaded, dataCacheRequest, e);

        if (allDataLoaded && percentListener != null) {
            // Remaining share of the total, e.g. total 100 and loaded 70 gives 30, so the percent
            // listener ends exactly at its total; nothing is added when it is already there.
            BigDecimal forUpdate = percentListener.getTotalPercent().subtract(percentListener.getPercentLoaded());
            if (forUpdate.compareTo(new BigDecimal(0, new MathContext(10, RoundingMode.HALF_UP))) > 0) {
                percentListener.updatePercentLoaded(forUpdate);
            }
        }
    }

    @Override
    public boolean stopJob() {
        return dataCacheRequest.isLoadingStopped();
    }

    public boolean isLoadingFinished() {
        return loadingFinished;
    }

    public CR getDataCacheRequest() {
        return dataCacheRequest;
    }

    /**
     * Both values are read by updatePercentListener; a null step leaves progress unchanged there.
     */
    public void setPercentListener(IPercentLoadingProgressListener percentList, BigDecimal updateStep) {
        this.percentListener = percentList;
        this.updateStep = updateStep;
    }

    public IPercentLoadingProgressListener getPercentListener() {
        return percentListener;
    }

    /**
     * Adds one step when both listener and step are set, then returns the loaded percent truncated
     * to an int, or 0 with no listener; e.g. 42.7 loaded gives 42.
     */
    public int updatePercentListener() {
        if (percentListener != null && updateStep != null) {
            percentListener.updatePercentLoaded(updateStep);
        }
        return percentListener == null ? 0 : percentListener.getPercentLoaded().intValue();
    }
}
