/*
 * Fills the cache days that follow a stored NLineBreak day file whose last line break is still
 * open. The constructor first checks that this file exists and throws `DataCacheException` if it
 * does not. `run` then loads one following day at a time with `PALoadToCacheLineBreakAction`. It
 * stops past the last possible cache file time, at a new trading session for non-infinite periods,
 * on a stop request, once the original file's last bar reaches the next day, or once a loaded
 * day's first bar is finished from the end. Cache errors are logged and not rethrown.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline;

import com.dalralix.api.Period;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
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

/**
 * Action to download and append to NLineBreak file
 * all incomplete days.
 */
public class PACompleteLineBreakFileAction implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PACompleteLineBreakFileAction.class);
    
    private ILoadingProgressListener mainLoadingProgressListerer;
    private ITailoredFeedDescriptor<ILineBreak> feedDescriptor;
    private long fileStartTime;
    private int version;
    private IPACacheManager paCacheManager;
    
    /**
     * Throws when the chunk file for `fileStartTime` and `version` is not in the cache, so a
     * constructed action always starts from an existing file.
     */
    public PACompleteLineBreakFileAction(
            IPACacheManager paCacheManager,
            long fileStartTime,
            int version,
            ITailoredFeedDescriptor<ILineBreak> feedDescriptor,
            ILoadingProgressListener mainLoadingProgressListerer
    ) throws DataCacheException, IOException, TimeoutException {
        super();
        this.paCacheManager = paCacheManager;
        this.fileStartTime = fileStartTime;
        this.version = version;
        this.feedDescriptor = feedDescriptor;
        this.mainLoadingProgressListerer = mainLoadingProgressListerer;
        validateExistence();
    }

    private void validateExistence() throws DataCacheException, IOException, TimeoutException {
        File file = paCacheManager.getChunkFile(feedDescriptor, fileStartTime, version);
        // The read connection is opened only to test existence and is closed by try-with-resources
        // before any exception leaves.
        try (ICacheReadConnection readConnection = paCacheManager.getCacheCore().getCacheReadConnection(file)) {
            if (!readConnection.isFileExists()) {
                throw new DataCacheException("Cannot append non-existing NLineBreak file!"
                        + " NLineBreak file [" + readConnection.getFilePath() + "].");
            }
        }
    }
    
    @Override
    public void run() {
        try {
            // append next file day
            long currentDayToLoad = DataCacheUtils.getPANextCacheFileStartTime(fileStartTime);
            // Each pass handles one cache day, and the loop ends only through one of the returns
            // below or an exception.
            while (true) {
                if (currentDayToLoad > paCacheManager.getLastPossibleCacheFileTime()) {
                    // there is no more file to append
                    return;
                }
                // With an infinite period the session check is skipped, so loading may continue up
                // to the last possible cache file time.
                if (!Period.isInfinity(feedDescriptor.getPeriod())) {
                    if (!DataCacheUtils.isTheSameTradingSession(
                            fileStartTime,
                            currentDayToLoad,
                            TimeDataUtils.getDefaultSessionPeriod())
                    ) {
                        // there is no more file to append, since session started meantime
                        return;
                    }
                }
                // Checked before each load so a stop request ends the walk without starting
                // another day.
                if (mainLoadingProgressListerer != null && mainLoadingProgressListerer.stopJob()) {
                    return;
                }
                // determine if file should be loaded, i.e. it is not incomplete in the middle of file
                File originalFileToWatch = paCacheManager.getChunkFile(feedDescriptor, fileStartTime, version);
                // The original file is read again on every pass rather than once before the loop.
                LineBreakData lastLineInOriginalFile = null;
                try (ICacheReadConnection readConnection = paCacheManager.getCacheCore().getCacheReadConnection(originalFileToWatch)) {
                    lastLineInOriginalFile = (LineBreakData) paCacheManager.getLastBarFromFile(originalFileToWatch, feedDescriptor, fileStartTime, true, true, version, readConnection);
                }
                
                if (lastLineInOriginalFile != null) {
                    // If the stored last line break already ends at or after the start of the next
                    // day, the original day needs nothing more, so no day is loaded.
                    if (lastLineInOriginalFile.getEndTime() >= DataCacheUtils.getPANextCacheFileStartTime(fileStartTime)) {
                        // there is no necessity to continue, since first file is already complete
                        return;
                    }
                }
                // load file
                PALoadToCacheLineBreakAction loadAction =
                    new PALoadToCacheLineBreakAction(
                            paCacheManager.getFeedDataProvider(),
                            paCacheManager,
                            feedDescriptor,
                            new PercentLoadingProgressListenerImpl(
                                    mainLoadingProgressListerer,
                                    new BigDecimal(0, new MathContext(10, RoundingMode.HALF_UP))
                            ),
                            currentDayToLoad,
                            currentDayToLoad
                    );
                // load single day
                loadAction.run();

                // Checked again after the load so a stop requested during it skips the completion
                // test and the next day.
                if (mainLoadingProgressListerer != null && mainLoadingProgressListerer.stopJob()) {
                    return;
                }
                // determine whether it is now complete, or there is again uncompleted file again
                File currentFile = paCacheManager.getChunkFile(feedDescriptor, currentDayToLoad, version);
                try (ICacheReadConnection readConnection = paCacheManager.getCacheCore().getCacheReadConnection(currentFile)) {
                    LineBreakData firstNLineBreakInFile = (LineBreakData) paCacheManager.getFirstBarFromFile(currentFile, feedDescriptor, currentDayToLoad, true, true, version, readConnection);
                    if (firstNLineBreakInFile != null) {
                        // A first bar that is finished from the end closes the line break carried
                        // in from earlier days, so later days are not needed.
                        if (firstNLineBreakInFile.isFinishedFromTheEnd()) {
                            // there is no necessity to continue, since the line break reaching into this day is finished here
                            return;
                        }
                    }
                }
                // Moves on to the next cache day and repeats the session, stop and completeness
                // checks.
                currentDayToLoad = DataCacheUtils.getPANextCacheFileStartTime(currentDayToLoad);
            }
        } catch (DataCacheException | TimeoutException | IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

}
