package com.dalralix.charts.data.datacache.priceaggregation.dataprovider;

import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;

/**
 * Loads price-aggregation bars through the disk cache, building what is missing from the
 * history. The loads run on the calling thread and report to the progress listener.
 */
public interface IPriceAggregationDataProvider {

    /**
     * Passes the completed bars that overlap the interval to the listener, in time order.
     */
    <D extends IPriceAggregationBar> void loadPriceAggregationData(ITailoredFeedDescriptor<D> feedDescriptor, long from, long to,
            IPriceAggregationLiveFeedListener<D> listener, IPercentLoadingProgressListener progressListener) throws DataCacheException;

    /**
     * Passes numBefore completed bars up to the time (the bar at the time counted among them) and
     * numAfter after it to the listener, in time order.
     */
    <D extends IPriceAggregationBar> void loadPriceAggregationData(ITailoredFeedDescriptor<D> feedDescriptor, int numBefore, long time,
            int numAfter, IPriceAggregationLiveFeedListener<D> listener, IPercentLoadingProgressListener progressListener)
            throws DataCacheException;

    /**
     * The bar forming now, or the last completed one when none is forming; null without data.
     */
    <D extends IPriceAggregationBar> D loadInProgressBar(ITailoredFeedDescriptor<D> feedDescriptor, IPercentLoadingProgressListener progressListener)
            throws DataCacheException;

    /**
     * Typed forms of the before/after load for each bar kind: numBefore completed bars up to the
     * time and numAfter after it, in time order. A failed load throws DataCacheException; a load
     * that finds no data passes no bars.
     */
    void loadTickBarData(ITailoredFeedDescriptor<ITickBar> feedDescriptor, int numBefore, long time, int numAfter,
            ITickBarLiveFeedListener listener, IPercentLoadingProgressListener progressListener) throws DataCacheException;

    /**
     * The same before/after load for range bars; this one also takes loading statistics.
     */
    void loadPriceRangeData(ITailoredFeedDescriptor<IRangeBar> feedDescriptor, int numBefore, long time, int numAfter,
            IPriceRangeLiveFeedListener listener, IPercentLoadingProgressListener progressListener, LoadingStatistics statistics) throws DataCacheException;

    void loadRenkoData(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, int numBefore, long time, int numAfter,
            IRenkoLiveFeedListener listener, IPercentLoadingProgressListener progressListener) throws DataCacheException;

    void loadKagiData(ITailoredFeedDescriptor<IKagi> feedDescriptor, int numBefore, long time, int numAfter,
            IKagiLiveFeedListener listener, IPercentLoadingProgressListener progressListener) throws DataCacheException;

    void loadNLineBreakData(ITailoredFeedDescriptor<ILineBreak> feedDescriptor, int numBefore, long time, int numAfter,
            ILineBreakLiveFeedListener listener, IPercentLoadingProgressListener progressListener) throws DataCacheException;

    void loadPointAndFigureData(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, int numBefore, long time, int numAfter,
            IPointAndFigureLiveFeedListener listener, IPercentLoadingProgressListener progressListener) throws DataCacheException;

    /**
     * The Kagi line before the given one and the given one, to set up a creator.
     */
    IKagi[] loadKagiForCreator(ITailoredFeedDescriptor<IKagi> feedDescriptor, IKagi lastBar) throws DataCacheException;

    /**
     * The last completed lines up to the end of the cache day, as many as a reversal looks back,
     * oldest first, to set up a creator.
     */
    ILineBreak[] loadLineBreaksForCreator(ITailoredFeedDescriptor<ILineBreak> feedDescriptor, long cacheFileTime) throws DataCacheException;
}
