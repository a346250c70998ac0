/*
 * Extends a renko cache chunk file whose last bar is an indication bar by loading the cache files
 * that follow it, one at a time. The constructor requires the starting chunk file to exist. run
 * then walks forward from the next file start time, loading each file and reading its first bar.
 * The walk ends when the starting file stops ending with an indication bar, a loaded file opens
 * with a finished bar, or the next file leaves the trading session. It also ends past the last
 * possible cache file time or when the listener asks to stop. Failures are logged rather than
 * thrown.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PACompleteRenkoFileAction implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PACompleteRenkoFileAction.class);

    private IPACacheManager paCacheManager;
    private long fileStartTime;
    private int version;
    private ITailoredFeedDescriptor<IRenkoBar> feedDescriptor;
    /**
     * May be null; every stop check tests for null before asking it.
     */
    private ILoadingProgressListener mainLoadingProgressListerer;

    public PACompleteRenkoFileAction(IPACacheManager paCacheManager, long fileStartTime, int version, 
            ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, ILoadingProgressListener mainLoadingProgressListerer) throws DataCacheException, IOException, TimeoutException {
        super();
        this.paCacheManager = paCacheManager;
        this.fileStartTime = fileStartTime;
        this.version = version;
        this.feedDescriptor = feedDescriptor;
        this.mainLoadingProgressListerer = mainLoadingProgressListerer;
        // Runs at construction, so an action for a missing file is never created;
        // DataCacheException is thrown instead.
        validateIndicationBarExistence();
    }

    private void validateIndicationBarExistence() throws DataCacheException, IOException, TimeoutException {
        File file = paCacheManager.getChunkFile(feedDescriptor, fileStartTime, version);
        // The connection is opened only to test for the file, and try-with-resources closes it
        // before returning or throwing.
        try (ICacheReadConnection readConnection = paCacheManager.getCacheCore().getCacheReadConnection(file)) {
            if (!readConnection.isFileExists()) {
                throw new DataCacheException("Cannot append non-existing renko file! Renko file [" + readConnection.getFilePath() + "].");
            }
        }
    }

    @Override
    public void run() {
        try {
            // The for statement has no step clause; currentDayToLoad moves to the next file start
            // only at the end of the body, once the loaded file's first bar shows the renko still
            // continues.
            for (long currentDayToLoad = DataCacheUtils.getPANextCacheFileStartTime(fileStartTime); currentDayToLoad <= paCacheManager.getLastPossibleCacheFileTime(); ) {
                if (mainLoadingProgressListerer != null && mainLoadingProgressListerer.stopJob()) {
                    return ;
                }

                // The starting file is read again on every pass, not once before the loop, so the
                // walk stops as soon as its last bar is no longer an indication renko.
                File originalFileToWatch = paCacheManager.getChunkFile(feedDescriptor, fileStartTime, version);
                try (ICacheReadConnection originalReadConnection  = paCacheManager.getCacheCore().getCacheReadConnection(originalFileToWatch)) {
                    RenkoData lastRenkoInFile = 
                            (RenkoData) paCacheManager.getLastBarFromFile(originalFileToWatch, feedDescriptor, 
                                    fileStartTime, true, true, version, originalReadConnection);
                    if (lastRenkoInFile == null || !lastRenkoInFile.isIndicationRenko()) {
                        //the last bar is not indication bar so do nothing
                        return;
                    }
                }

                // Infinite periods ignore session boundaries; otherwise a file is loaded only
                // while it lies in the same default trading session as the starting file, and any
                // other file ends the walk.
                if (Period.isInfinity(feedDescriptor.getPeriod()) 
                        || DataCacheUtils.isTheSameTradingSession(fileStartTime, currentDayToLoad, TimeDataUtils.getDefaultSessionPeriod())) {
                    PALoadToCacheRenkoAction loadRenkoAction = 
                            new PALoadToCacheRenkoAction(paCacheManager.getFeedDataProvider(), 
                                    paCacheManager, feedDescriptor,
                                    new PercentLoadingProgressListenerImpl(mainLoadingProgressListerer, new BigDecimal(0, new MathContext(10, RoundingMode.HALF_UP))), 
                                    currentDayToLoad, currentDayToLoad);
                    // Runs synchronously on this thread and loads just the one file, from
                    // currentDayToLoad to currentDayToLoad, so that file can be read right
                    // afterwards.
                    loadRenkoAction.run();
                    // Checked again after the load, so a stop requested during loading prevents
                    // reading its result.
                    if (mainLoadingProgressListerer != null && mainLoadingProgressListerer.stopJob()) {
                        return ;
                    }
                    File currentFile = paCacheManager.getChunkFile(feedDescriptor, currentDayToLoad, version);
                    try (ICacheReadConnection currentReadConnection  = paCacheManager.getCacheCore().getCacheReadConnection(currentFile)) {

                            RenkoData firstRenkoInFile = 
                                    (RenkoData) paCacheManager.getFirstBarFromFile(currentFile, feedDescriptor, 
                                            currentDayToLoad, true, true, version, currentReadConnection);
                            // The walk goes on if the first bar is an indication renko or is not
                            // finished from the end; a null first bar or a finished non-indication
                            // bar ends it.
                            if (firstRenkoInFile == null || (!firstRenkoInFile.isIndicationRenko() && firstRenkoInFile.isFinishedFromTheEnd())) {
                                //no unfinished indication bar continues into this file so stop
                                return;
                            }
                    }
                    currentDayToLoad = DataCacheUtils.getPANextCacheFileStartTime(currentDayToLoad);
                } else {
                    return;
                }
            }
        } catch (DataCacheException | TimeoutException | IOException e) {
            // Errors are only logged, so run returns normally and its caller sees no exception.
            LOGGER.error(e.getMessage(), e);
        }
    }

}
