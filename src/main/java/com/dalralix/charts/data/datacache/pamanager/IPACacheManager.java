package com.dalralix.charts.data.datacache.pamanager;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.core.ICacheCore;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.task.DelayedWriteTask;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * The disk cache of price-aggregation bars: one file of bars per feed descriptor and cache day.
 */
public interface IPACacheManager {

    IFeedDataProvider getFeedDataProvider();

    void setFeedDataProvider(IFeedDataProvider feedDataProvider);

    ICacheCore getCacheCore();

    /**
     * Bar records' byte lengths depend on a version; see LineBreakData.getLength.
     */
    int getVersion();

    /**
     * The file of the cache day that starts at the time; the day in progress has its file in the
     * instrument's intraperiod folder.
     */
    File getChunkFile(IFeedDescriptor descriptor, long time, int version) throws DataCacheException;

    File getPACacheFolder(IFeedDescriptor feedDescriptor);

    /**
     * Replaces the file's content by the bars.
     */
    void writeBarsToChunkFile(IFeedDescriptor descriptor, File file, AbstractPriceAggregationData[] data, int version,
            ICacheWriteConnection writeConnection) throws DataCacheException, IOException;

    /**
     * Passes the bars of the file from the byte offset on, in time order, to the listener: the
     * finished ones, the last ones of their base period when fireLastBasePeriodBars is set, or all
     * with takeAnyBar. Returns the last bar read.
     */
    <D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>> D readBarsFromChunkFile(File file,
            IFeedDescriptor descriptor, long fileStartTime, boolean fireLastBasePeriodBars, boolean takeAnyBar, L listener,
            ILoadingProgressListener loadingProgressListener, int offset, int version, ICacheReadConnection readConnection)
            throws DataCacheException, TimeoutException;

    /**
     * As {@link #readBarsFromChunkFile} but from the last bar backwards; returns the last bar of
     * the file.
     */
    <D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>> D readBarsFromEndFromChunkFile(File file,
            IFeedDescriptor feedDescriptor, long fileStartTime, boolean fireLastBasePeriodBars, boolean takeAnyBar, L listener,
            ILoadingProgressListener loadingProgressListener, int version, ICacheReadConnection readConnection)
            throws DataCacheException, TimeoutException;

    boolean isDataChunkExists(Instrument instrument, Period createFromPeriod, OfferSide offerSide, long dataChunkKey) throws DataCacheException;

    <D extends IPriceAggregationBar> D getLastBarFromFile(File file, IFeedDescriptor feedDescriptor, long fileStartTime,
            boolean includeLastBasePeriodUnfinishedBar, boolean takeAnyBar, int version, ICacheReadConnection readConnection)
            throws DataCacheException, IOException, TimeoutException;

    <D extends IPriceAggregationBar> D getFirstBarFromFile(File file, IFeedDescriptor feedDescriptor, long fileStartTime,
            boolean includeLastBasePeriodUnfinishedBar, boolean takeAnyBar, int version, ICacheReadConnection readConnection)
            throws DataCacheException, IOException, TimeoutException;

    <D extends IPriceAggregationBar> List<D> getAllBarsInDirectOrder(File file, ICacheReadConnection readConnection,
            ITailoredFeedDescriptor<D> feedDescriptor, long fileTime, ILoadingProgressListener progressListener)
            throws DataCacheException, TimeoutException, IOException;

    boolean isInProgressCacheDaysTime(long fileTime);

    /**
     * Start of the cache day in progress.
     */
    long getLastPossibleCacheFileTime();

    /**
     * Start of the cache day of the first data of the period; Long.MAX_VALUE when there is none.
     */
    long getFirstPossibleCacheFileTime(Instrument instrument, Period createFromPeriod);

    /**
     * Keeps a bar completed in the day in progress, to be written to that day's file later.
     */
    void addCompletedIntradayBar(IFeedDescriptor feedDescriptor, IPriceAggregationBar bar);

    /**
     * Appends the bars of the day in progress that come after the last bar of the file.
     */
    void saveIntraperiodCandleDataToFile(IFeedDescriptor feedDescriptor, AbstractPriceAggregationData[] data,
            ICacheWriteConnection connection) throws DataCacheException;

    void flushDelayedWriteTasks();

    void flushDelayedWriteTasks(DelayedWriteTask task, ICacheWriteConnection connection) throws DataCacheException;

    /**
     * Builds the bars of the subscribed feed up to the cache day.
     */
    void loadCache(FeedObjectBean bean, long fromLong, long toLong);

    void subscribePointAndFigureCacheDayLoading(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor,
            boolean fireUncompletedLastBarBasePeriod) throws DataCacheException;

    void subscribePriceRangeCacheDayLoading(ITailoredFeedDescriptor<IRangeBar> feedDescriptor, boolean fireUncompletedLastBarBasePeriod)
            throws DataCacheException;

    void subscribeRenkoCacheDayLoading(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, boolean fireUncompletedLastBarBasePeriod)
            throws DataCacheException;

    void subscribeNLineBreakCacheDayLoading(ITailoredFeedDescriptor<ILineBreak> feedDescriptor, boolean fireUncompletedLastBarBasePeriod)
            throws DataCacheException;

    void subscribeTickBarCacheDayLoading(ITailoredFeedDescriptor<ITickBar> feedDescriptor, boolean fireUncompletedLastBarBasePeriod)
            throws DataCacheException;

    void subscribeKagiCacheDayLoading(ITailoredFeedDescriptor<IKagi> feedDescriptor, boolean fireUncompletedLastBarBasePeriod)
            throws DataCacheException;

    <D extends IPriceAggregationBar> void unsubscribeCacheDayLoading(ITailoredFeedDescriptor<D> feedDescriptor,
            boolean fireUncompletedLastBarBasePeriod);

    /**
     * Ends the file with its last brick when it ends with an indication brick.
     */
    void completeRenkoFile(long timeToLoad, ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, int version)
            throws DataCacheException, TimeoutException, IOException;

    List<IRenkoBar> getLastTwoRenkoBarsFromFileInReverseOrder(ICacheReadConnection readConnection, ITailoredFeedDescriptor<IRenkoBar> feedDescriptor,
            long fileTime, int version, ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException, IOException;

    List<IRenkoBar> getAllRenkoBarsInDirectOrder(File file, ICacheReadConnection readConnection, ITailoredFeedDescriptor<IRenkoBar> feedDescriptor,
            long fileTime, ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException, IOException;

    List<IRenkoBar> getRenkoBarsFromEndFromFileInReverseOrder(ICacheReadConnection readConnection, ITailoredFeedDescriptor<IRenkoBar> feedDescriptor,
            boolean readLastTwoBarsOnly, long fileTime, ILoadingProgressListener progressListener, int version)
            throws DataCacheException, TimeoutException;

    /**
     * Drops the indication bricks at the end of the file and of the files before it in the same
     * trading week.
     */
    void removeRenkoIndicationBarsToLeft(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, long cacheFileStartTime, int version,
            ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException, IOException;

    /**
     * Results come newest first, while ILineBreakCreator.setupLastData takes lines oldest first.
     */
    List<ILineBreak> getLastNLineBreakBarsFromFileInReverseOrder(ICacheReadConnection readConnection,
            ITailoredFeedDescriptor<ILineBreak> feedDescriptor, Integer numOfLines, long fileTime, int version,
            ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException, IOException;

    /**
     * Ends the file with the line still forming at its end.
     */
    void completeNLineBreakFile(long timeToLoad, ITailoredFeedDescriptor<ILineBreak> feedDescriptor)
            throws DataCacheException, TimeoutException, IOException;

    /**
     * Oldest first, the order ILineBreakCreator.setupLastData takes.
     */
    List<ILineBreak> getAllNLineBreakInDirectOrder(File file, ICacheReadConnection readConnection, ITailoredFeedDescriptor<ILineBreak> feedDescriptor,
            long fileTime, ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException, IOException;

    List<ILineBreak> getNLineBreakFromEndFromFileInReverseOrder(ICacheReadConnection readConnection, ITailoredFeedDescriptor<ILineBreak> feedDescriptor,
            Integer numOfLines, long fileTime, ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException;

    void close();

    void deletePAFile(File file) throws IOException, TimeoutException;

    List<IKagi> getKagiFromEndFromFileInReverseOrder(ICacheReadConnection readConnection, ITailoredFeedDescriptor<IKagi> feedDescriptor,
            Integer numOfLines, long fileTime, ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException;

    List<IKagi> getAllKagiInDirectOrder(File file, ICacheReadConnection readConnection, ITailoredFeedDescriptor<IKagi> feedDescriptor,
            long fileTime, ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException, IOException;

    List<IKagi> getLastTwoKagiFromFileInReverseOrder(ITailoredFeedDescriptor<IKagi> feedDescriptor, long fileTime, int version,
            ILoadingProgressListener progressListener) throws DataCacheException, TimeoutException, IOException;

    /**
     * Ends the file with the line still forming at its end.
     */
    void completeKagiFile(long timeToLoad, ITailoredFeedDescriptor<IKagi> feedDescriptor) throws DataCacheException, TimeoutException, IOException;

    void deletePADataInterval(IFeedDescriptor feedDescriptor, long from, long to) throws DataCacheException, IOException, TimeoutException;

    /**
     * The Kagi line before the given one and the given one, to set up a creator.
     */
    IKagi[] loadKagiForCreator(ITailoredFeedDescriptor<IKagi> feedDescriptor, IKagi lastBar) throws DataCacheException;
}
