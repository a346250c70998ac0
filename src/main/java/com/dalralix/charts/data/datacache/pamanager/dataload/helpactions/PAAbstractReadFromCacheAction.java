/*
 * Reads price-aggregation bars for a time range from cache chunk files into a bar listener. The
 * constructor rejects a range whose start is after its end or before the first possible cache file
 * time, then checks that the feed descriptor has the parameters its data type needs. run lists the
 * PA file start times covering the range, opens a read connection for each file and reads it
 * whole, always using chunk version 5. The first failure is reported to the progress listener and
 * ends the run, so later files are not read.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PAAbstractReadFromCacheAction<D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>, FD extends ITailoredFeedDescriptor<D>>
        implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PAAbstractReadFromCacheAction.class);

    private final IPACacheManager paCacheManager;
    private final FD feedDescriptor;
    private final ILoadingProgressListener progressListener;
    private long fromCacheTime;
    private long toCacheTime;
    /**
     * Passed to the chunk reader to say whether the bar for an unfinished last base period is
     * included.
     */
    private boolean includeUnfinishedLastBasePeriodBar;
    private final L barListener;

    public PAAbstractReadFromCacheAction(IPACacheManager paCacheManager, FD feedDescriptor, ILoadingProgressListener progressListener,
            long fromCacheTime, long toCacheTime, boolean includeUnfinishedLastBasePeriodBar, L barListener) throws DataCacheException {
        this.paCacheManager = paCacheManager;
        this.feedDescriptor = feedDescriptor;
        this.progressListener = progressListener;
        this.fromCacheTime = fromCacheTime;
        this.toCacheTime = toCacheTime;
        this.includeUnfinishedLastBasePeriodBar = includeUnfinishedLastBasePeriodBar;
        this.barListener = barListener;

        // Range checks run before the parameter checks; either one throws DataCacheException and
        // the action is never created.
        validateFromTo();
        validate();
    }

    /**
     * Each data type needs its own non-null parameters: point and figure needs price range and
     * reversal amount, price range aggregation needs price range, tick bars need tick bar size,
     * Renko and Kagi need price range, creation point and session, line break needs lookback,
     * creation point and session. Any other type is rejected.
     */
    private void validate() throws DataCacheException {
        if (feedDescriptor == null) {
            throw new DataCacheException("Cannot read price aggregation cache! FeedDescriptor is invalid! FeedDescriptor [" + feedDescriptor + "]");
        }
        if (feedDescriptor.getDataType() == null) {
            throw new DataCacheException("Cannot read price aggregation cache! DataType is invalid! DataType [" + feedDescriptor.getDataType() + "]");
        }

        switch (feedDescriptor.getDataType()) {
        case POINT_AND_FIGURE:
            if (feedDescriptor.getPriceRange() == null || feedDescriptor.getReversalAmount() == null) {
                throw new DataCacheException("Cannot read price aggregation cache! Point and figure parameters are invalid! PriceRange ["
                        + feedDescriptor.getPriceRange() + "], ReversalAmount [" + feedDescriptor.getReversalAmount() + "]");
            }
            break;
        case PRICE_RANGE_AGGREGATION:
            if (feedDescriptor.getPriceRange() == null) {
                throw new DataCacheException("Cannot read price aggregation cache! PriceRange parameter is invalid! PriceRange ["
                        + feedDescriptor.getPriceRange() + "]");
            }
            break;
        case TICK_BAR:
            if (feedDescriptor.getTickBarSize() == null) {
                throw new DataCacheException("Cannot read price aggregation cache! TickBarSize parameter is invalid! TickBarSize ["
                        + feedDescriptor.getTickBarSize() + "]");
            }
            break;
        case RENKO:
            if (feedDescriptor.getPriceRange() == null || feedDescriptor.getCreationPoint() == null || feedDescriptor.getTimeSession() == null) {
                throw new DataCacheException("Cannot load price aggregation cache! Renko parameter is invalid! Renko brick size ["
                        + feedDescriptor.getPriceRange() + "], Renko point [" + feedDescriptor.getCreationPoint() + "], Renko session ["
                        + feedDescriptor.getTimeSession() + "]");
            }
            break;
        case LINE_BREAK:
            if (feedDescriptor.getLineBreakLookback() == null || feedDescriptor.getCreationPoint() == null || feedDescriptor.getTimeSession() == null) {
                throw new DataCacheException("Cannot load price aggregation cache! LineBreak parameter is invalid! Lookback lines ["
                        + feedDescriptor.getLineBreakLookback() + "], Line break creation point [" + feedDescriptor.getCreationPoint()
                        + "], LineBreak session [" + feedDescriptor.getTimeSession() + "]");
            }
            break;
        case KAGI:
            if (feedDescriptor.getPriceRange() == null || feedDescriptor.getCreationPoint() == null || feedDescriptor.getTimeSession() == null) {
                throw new DataCacheException("Cannot load price aggregation cache! Kagi parameter is invalid! Kagi turnaround amount ["
                        + feedDescriptor.getPriceRange() + "], Kagi point [" + feedDescriptor.getCreationPoint() + "], Kagi session ["
                        + feedDescriptor.getTimeSession() + "]");
            }
            break;
        default:
            throw new DataCacheException("Cannot read price aggregation cache! DataType is invalid! DataType [" + feedDescriptor.getDataType() + "]");
        }
    }

    /**
     * Equal from and to times are accepted; only a start after the end is an error.
     */
    private void validateFromTo() throws DataCacheException {
        if (fromCacheTime > toCacheTime) {
            throw new DataCacheException("Cannot read price aggregation cache! From time cannot be larger than to time! From time [" + fromCacheTime
                    + "], to time [" + toCacheTime + "]");
        }
        // The earliest time is found from the interpolate-from period built from price range and
        // reversal amount, so a start before it is rejected instead of being clamped.
        long firstDayTime = paCacheManager.getFirstPossibleCacheFileTime(feedDescriptor.getInstrument(), feedDescriptor.getDataInterpolationDescriptor()
                .getInterpolateFromPeriod(feedDescriptor.getPriceRange(), feedDescriptor.getReversalAmount()));
        if (fromCacheTime < firstDayTime) {

            throw new DataCacheException("Cannot read price aggregation cache before first possible time! From time [" + fromCacheTime
                    + "], first possible time [" + firstDayTime + "]");
        }
    }

    @Override
    public void run() {
        // Each returned time is the start of one chunk file, and the files are read in the order
        // returned.
        long[] daysToRead = DataCacheUtils.calculatePAFileTimesForInterval(fromCacheTime, toCacheTime);
        for (long dayStart : daysToRead) {

            try {

                // Version 5 is fixed here and again in the read call, so only chunk files of that
                // version are read.
                File fileToRead = paCacheManager.getChunkFile(feedDescriptor, dayStart, 5);

                try (ICacheReadConnection readConnection = paCacheManager.getCacheCore().getCacheReadConnection(fileToRead)) {
                    // Offset 0 reads each file from its beginning, and every file's bars go to the
                    // same listener.
                    paCacheManager.readBarsFromChunkFile(fileToRead, feedDescriptor, dayStart, includeUnfinishedLastBasePeriodBar, false, barListener,
                            progressListener, 0, 5, readConnection);
                }

            } catch (Exception e) {
                // run calls loadingFinished only here, reporting the failing file's start time as
                // both bounds.
                if (progressListener != null) {
                    progressListener.loadingFinished(false, dayStart, dayStart, 0, e);
                }
                LOGGER.error(e.getMessage(), e);
                // The first failure ends the run, so files after the failing one are not read.
                return;
            }
        }
    }

}
