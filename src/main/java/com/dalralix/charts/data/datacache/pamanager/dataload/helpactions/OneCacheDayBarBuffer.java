package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.core.connection.ICacheWriteConnection;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationCreator;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Standalone class for aggregating bars in cache directory. Given bars will be
 * written to the file in destination cache directory
 *
 * @param <D>
 *            bar type
 * @param <L>
 *            live feed listener type
 * @param <K>
 *            creator type
 * @param <FD>
 *            feed descriptor extended {@link ITailoredFeedDescriptor}
 */
public class OneCacheDayBarBuffer <D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>,
                       K extends IPriceAggregationCreator<D, TickData, L, FD>, FD extends ITailoredFeedDescriptor<D>>
{
    private IPACacheManager paCacheManager;

    private FD feedDescriptor;

    private PAAbstractLoadToCacheAction<D, L, K, FD> loadToCacheActionInstance;

    public OneCacheDayBarBuffer(IPACacheManager cacheManager, FD feedDescriptor,
            PAAbstractLoadToCacheAction<D, L, K, FD> loadToCacheInstance)
    {
        this.paCacheManager = cacheManager;
        this.feedDescriptor = feedDescriptor;
        this.loadToCacheActionInstance = loadToCacheInstance;
    }

    /**
     * Holds the bars for a single cache file. addBar fills it and only a flushBuffer that
     * completes empties it.
     */
    private List<D> buffer = new ArrayList<D>();

    /**
     * Add {@link IPriceAggregationBar} into aggregating buffer
     *
     * @param bar
     *            {@link IPriceAggregationBar}
     * @throws DataCacheException
     *             if had errours
     * @throws TimeoutException
     *             if generating was interrupted by timeout
     * @throws IOException
     *             if had I/O errors
     */
    public synchronized void addBar(D bar) throws DataCacheException, TimeoutException, IOException {
        // Shares the lock with flushBuffer, so no bar is added while a write is in progress.
        buffer.add(DataCacheUtils.copyBar(bar));
    }

    /**
     * Write bars in aggregating buffer into the file. If file contained
     * original data, then it will be overwritten by aggregated bars
     *
     * @param cacheFileTime
     *            cache file start time
     * @throws DataCacheException
     *             if aggregating had errours
     * @throws TimeoutException
     *             if generating was interrupted by timeout
     * @throws IOException
     *             if had I/O errors
     */
    public synchronized void flushBuffer(long cacheFileTime) throws DataCacheException, IOException, TimeoutException {
        // True when the next cache file starts exactly at a trading-session start under the
        // default session period, meaning this file closes a base period.
        boolean isLastBasePeriodDay = DataCacheUtils.getPANextCacheFileStartTime(cacheFileTime) == DataCacheUtils
                .getTradingSessionStart(
                        DataCacheUtils.getPANextCacheFileStartTime(cacheFileTime),
                        TimeDataUtils.getDefaultSessionPeriod());

        // Only the last buffered bar is flagged, and only if it is not already finished from the
        // end. An empty buffer is left untouched.
        if (!buffer.isEmpty() && isLastBasePeriodDay
                && !((AbstractPriceAggregationData) buffer.get(buffer.size() - 1)).isFinishedFromTheEnd()) {
            ((AbstractPriceAggregationData) buffer.get(buffer.size() - 1)).setLastBarInTheBasePeriod(true);
        }

        File fileToWrite = paCacheManager.getChunkFile(feedDescriptor, cacheFileTime, 5);

        try (ICacheWriteConnection writeConnection = paCacheManager.getCacheCore().getCacheWriteConnection(fileToWrite)) {
            List<D> originalBars = null;
            // Merging applies only to an existing file at the last possible cache file time, and
            // only when there are bars to write. Otherwise originalBars stays null and only the
            // buffer is written.
            if (writeConnection.isFileExists() && cacheFileTime == paCacheManager.getLastPossibleCacheFileTime() && !buffer.isEmpty()) {
                // keep the file if its first bar is not later than the first buffered bar
                originalBars = readOriginalBars(fileToWrite, cacheFileTime, writeConnection);
                if (!originalBars.isEmpty() && originalBars.get(0).getTime() <= buffer.get(0).getTime()) {
                    originalBars.clear();
                } else {
                    // Here the original bars start later than the buffer. The file is removed, the
                    // buffer is written, and the originals are then saved after it as intraperiod
                    // data.
                    writeConnection.deleteFile();
                }
            }

            // toArray fills the array from createDataBuffer, which is sized exactly to the buffer,
            // so the result keeps that array's element type.
            paCacheManager.writeBarsToChunkFile(
                    feedDescriptor, fileToWrite, (AbstractPriceAggregationData[]) buffer.toArray(
                            loadToCacheActionInstance.createDataBuffer(buffer.size())),
                            5, writeConnection);

            if (originalBars != null && !originalBars.isEmpty()) {
                paCacheManager.saveIntraperiodCandleDataToFile(feedDescriptor,
                        (AbstractPriceAggregationData[]) originalBars.toArray(loadToCacheActionInstance.createDataBuffer(originalBars.size())), writeConnection);
            }
        }//try-with-resources
        // Reached only after the whole write succeeds. If any step throws, the bars stay buffered.
        buffer.clear();
    }

    private List<D> readOriginalBars(File file, long cacheFileTime, ICacheReadConnection readConnection)
            throws DataCacheException, TimeoutException {
        final List<D> originalBars = new ArrayList<D>();
        IPriceAggregationLiveFeedListener<D> originalBarListener = new IPriceAggregationLiveFeedListener<D>() {

            @Override
            public void newPriceData(D data) {
                originalBars.add(data);
            }
        };
        ILoadingProgressListener loadingProgressAdapter = new LoadingProgressAdapter() {

            @Override
            public boolean stopJob() {
                // Never requests a stop, so the read is not cancelled from here.
                return false;
            }
        };
        // The write connection serves as the read connection, so the original bars are read
        // through the same open connection that is later used for writing.
        paCacheManager.readBarsFromChunkFile(file, feedDescriptor, cacheFileTime, true, true,
                originalBarListener, loadingProgressAdapter, 0, 5, readConnection);
        return originalBars;
    }

    /**
     * @return buffer of bars
     */
    public List<D> getBuffer() {
        return buffer;
    }

}//OneCacheDayBarBuffer
