/*
 * Extends a renko chunk file whose last bar is an uncompleted (indication) bar by regenerating the
 * chunk files after it, one at a time. The constructor stores the query and fails at once if the
 * chunk file at fileStartTime does not exist. run then walks forward from the next cache file
 * start. Each pass runs a PALoadToCacheRenkoAction for a single chunk on the calling thread and
 * inspects that chunk's first bar. The walk continues while that bar is still an indication bar
 * and stops otherwise, or on a session change, a stop request or the last possible cache file
 * time.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A renko chunk file can end with an uncompleted (indication) renko bar. This action loads the following chunk files,
 * starting after fileStartTime, and stops once the next chunk file doesn't start with an uncompleted renko bar.
 */
public class PACompleteRenkoFileAction implements Runnable {

    /**
     * Shared cache manager; every chunk file lookup, read connection and load action in this class
     * goes through it.
     */
    private IPACacheManager paCacheManager;
    private static final Logger LOGGER = LoggerFactory.getLogger(PACompleteRenkoFileAction.class);
    private Instrument instrument;
    private JForexPeriod jfPeriod;
    private OfferSide side;
    /**
     * May be null, in which case stop requests are never checked and the walk runs until one of
     * its other exits.
     */
    private ILoadingProgressListener mainLoadingProgressListerer;
    /**
     * Start of the chunk file whose trailing indication bar is being completed; this file itself
     * is never regenerated, only the files after it.
     */
    private long fileStartTime;
    /**
     * When true, the trading session check is skipped, so regeneration may cross session
     * boundaries.
     */
    private boolean isInfinitBasePeriod;
    private int version;

    public PACompleteRenkoFileAction(IPACacheManager paCacheManager, long fileStartTime, int version, boolean isInfinitBasePeriod, Instrument instrument, OfferSide side, JForexPeriod jfPeriod, ILoadingProgressListener loadingProgressListerer)
        throws DataCacheException, IOException, TimeoutException {
        this.paCacheManager = paCacheManager;
        this.fileStartTime = fileStartTime;
        this.version = version;
        this.isInfinitBasePeriod = isInfinitBasePeriod;
        this.instrument = instrument;
        this.side = side;
        this.jfPeriod = jfPeriod;
        this.mainLoadingProgressListerer = loadingProgressListerer;
        // Runs inside the constructor so a missing base file surfaces as a checked
        // DataCacheException to the creator, instead of only being logged by run.
        validateIndicationBarExistence();
    }

    private void validateIndicationBarExistence() throws DataCacheException, IOException, TimeoutException {
        // The last argument passes whether the manager's feed data provider is a
        // TesterFeedDataProvider; run computes the same flag at each lookup, so all lookups
        // resolve files the same way.
        File file = paCacheManager.getChunkFile(instrument, jfPeriod, side, null, fileStartTime, version,
            paCacheManager.getFeedDataProvider() instanceof TesterFeedDataProvider);
        // Try-with-resources closes the connection even when the existence check throws.
        try (ICacheReadConnection readConnection = paCacheManager.getCacheCore().getCacheReadConnection(file)) {
            if (!readConnection.isFileExists()) {
                throw new DataCacheException("Cannot append non-existing renko file! Renko file [" + readConnection.getFilePath() + "].");
            }
        }
    }

    @Override
    public void run() {
        try {
            long currentDayToLoad = DataCacheUtils.getPANextCacheFileStartTime(fileStartTime);
            // Reaching the manager's last possible cache file time ends run normally, even if the
            // last file inspected still started with an indication bar.
            while (currentDayToLoad <= paCacheManager.getLastPossibleCacheFileTime()) {
                // Checked before each pass, so a stop request takes effect before any further file
                // is read or regenerated.
                if (mainLoadingProgressListerer != null && mainLoadingProgressListerer.stopJob()) {
                    return;
                }
                // Each pass reads the last bar of the file at fileStartTime, not of the most
                // recently regenerated file, so the indication check always refers to the original
                // file.
                File originalFileToWatch = paCacheManager.getChunkFile(instrument, jfPeriod, side, null, fileStartTime, version,
                    paCacheManager.getFeedDataProvider() instanceof TesterFeedDataProvider);
                RenkoData lastRenkoInFile;
                try (ICacheReadConnection readConnection = paCacheManager.getCacheCore().getCacheReadConnection(originalFileToWatch)) {
                    // get very last renko bar in the file //
                    lastRenkoInFile = (RenkoData)paCacheManager.getLastBarFromFile(instrument, side, jfPeriod, fileStartTime, true, true, version, readConnection);
                }
                // if it's a indication renko - we should check it's existence in the next chunk file
                if (lastRenkoInFile != null && lastRenkoInFile.isIndicationRenko()) {
                    // Without an infinite base period, completion only continues while the
                    // candidate file lies in the same default trading session as the original
                    // file; a file from another session ends the walk.
                    if (isInfinitBasePeriod || DataCacheUtils.isTheSameTradingSession(fileStartTime, currentDayToLoad, TimeDataUtils.getDefaultSessionPeriod())) {
                        // in case of infinity period ticks all renko chunks should be regenerated...
                        PALoadToCacheRenkoAction loadRenkoAction = new PALoadToCacheRenkoAction(paCacheManager.getFeedDataProvider(), paCacheManager, instrument, side,
                            jfPeriod, null, mainLoadingProgressListerer, currentDayToLoad, currentDayToLoad, isInfinitBasePeriod);
                        // Runs synchronously, so the chunk at currentDayToLoad has been loaded
                        // before its first bar is read below.
                        loadRenkoAction.run();
                        // A stop requested during the load ends run without inspecting the new
                        // file.
                        if (mainLoadingProgressListerer != null && mainLoadingProgressListerer.stopJob()) {
                            return;
                        }
                        File currentFile = paCacheManager.getChunkFile(instrument, jfPeriod, side, null, currentDayToLoad, version,
                            paCacheManager.getFeedDataProvider() instanceof TesterFeedDataProvider);
                        try (ICacheReadConnection currentReadConnection = paCacheManager.getCacheCore().getCacheReadConnection(currentFile)) {
                            RenkoData firstRenkoInFile = null;
                            // A null first bar ends the walk the same way a completed bar does.
                            firstRenkoInFile = (RenkoData)paCacheManager.getFirstBarFromFile(instrument, jfPeriod, currentDayToLoad, true, true, version, currentReadConnection);
                            if (firstRenkoInFile != null && firstRenkoInFile.isIndicationRenko()) {
                                // the same uncompleted renko was found in the next chunk file - shifting to the next
                                currentDayToLoad = DataCacheUtils.getPANextCacheFileStartTime(currentDayToLoad);
                            } else {
                                // the same renko bar wasn't found in the NEXT file - it means that original renko file was completed
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        } catch (DataCacheException | TimeoutException | IOException e) {
            // Failures are logged and swallowed, so callers of run get no exception and cannot
            // tell an aborted walk from a finished one.
            LOGGER.error(e.getMessage(), e);
        }
    }
}
