/*
 * Extends a Kagi cache file whose last bar is still open by loading the following cache files one
 * at a time. The constructor throws unless the file exists. run starts at the cache file after
 * fileStartTime and steps forward up to the last possible cache file time. It stops when the job
 * is cancelled, or when the original file's last bar is missing, finished from the end or the last
 * in the base period. It also stops when the next file lies in another trading session (unless the
 * period is infinity), or when the newly loaded file's first bar closes; otherwise it moves one
 * file on.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.core.connection.ICacheReadConnection;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko.PACompleteRenkoFileAction;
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
 * Completes Kagi cache file.<br>
 * While the last bar of the cache file is unfinished, loads the following
 * cache files of the same trading session until a bar finishing there is found.
 */
public class PACompleteKagiFileAction implements java.lang.Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(PACompleteRenkoFileAction.class);

	private long fileStartTime;
	private int version;
	private ITailoredFeedDescriptor<IKagi> feedDescriptor;
	private IPACacheManager paCacheManager;
	private ILoadingProgressListener mainLoadingProgressListerer;

	/**
	 * @param paCacheManager
	 * @param fileStartTime
	 * @param version
	 * @param feedDescriptor
	 * @param mainLoadingProgressListerer
	 * @throws IOException
	 * @throws TimeoutException
	 * @throws DataCacheException
	 */
	public PACompleteKagiFileAction(IPACacheManager paCacheManager, long fileStartTime, int version, ITailoredFeedDescriptor<IKagi> feedDescriptor,
			ILoadingProgressListener mainLoadingProgressListerer) throws DataCacheException, IOException, TimeoutException {
		this.paCacheManager = paCacheManager;
		this.fileStartTime = fileStartTime;
		this.version = version;
		this.feedDescriptor = feedDescriptor;
		this.mainLoadingProgressListerer = mainLoadingProgressListerer;

		validateExistence();
	}

	private void validateExistence() throws DataCacheException, IOException, TimeoutException {
		File file = paCacheManager.getChunkFile(feedDescriptor, fileStartTime, version);
		// The connection is opened only for the existence check, and try-with-resources closes it.
		try (ICacheReadConnection readConnection = paCacheManager.getCacheCore().getCacheReadConnection(file)) {
			if (!readConnection.isFileExists()) {
				throw new DataCacheException("Cannot append non-existing Kagi file! Kagi file [" + readConnection.getFilePath() + "].");
			}
		}
	}

	@Override
	public void run() {
		try {
			long currentDayToLoad = DataCacheUtils.getPANextCacheFileStartTime(fileStartTime);
			// The loop is bounded by the last possible cache file time, so it ends even when no
			// closing bar is ever found.
			while (currentDayToLoad <= paCacheManager.getLastPossibleCacheFileTime()) {
				// A null main listener means the job cannot be cancelled from outside, and both
				// stop checks allow for it.
				if (mainLoadingProgressListerer != null && mainLoadingProgressListerer.stopJob()) {
					return;
				}
				// The original file's last bar is read again on every pass, so the check sees the
				// file as it stands after the previous pass's load.
				File originalFileToWatch = paCacheManager.getChunkFile(feedDescriptor, fileStartTime, version);
				try (ICacheReadConnection readConnection = paCacheManager.getCacheCore().getCacheReadConnection(originalFileToWatch)) {
					KagiData lastBar = (KagiData) paCacheManager.getLastBarFromFile(originalFileToWatch, feedDescriptor, fileStartTime, true, true, version, readConnection);
					if (lastBar == null || lastBar.isFinishedFromTheEnd() || lastBar.isLastBarInTheBasePeriod()) {
						return;
					}
				}
				if (Period.isInfinity(feedDescriptor.getPeriod())
						|| DataCacheUtils.isTheSameTradingSession(fileStartTime, currentDayToLoad, TimeDataUtils.getDefaultSessionPeriod())) {

					// Loads exactly one cache file, since from and to are both currentDayToLoad;
					// progress goes through a percent listener built on the main one with a zero
					// BigDecimal.
					PALoadToCacheKagiAction loadKagiAction = new PALoadToCacheKagiAction(
							paCacheManager.getFeedDataProvider(),
							paCacheManager, feedDescriptor,
							new PercentLoadingProgressListenerImpl(mainLoadingProgressListerer, new BigDecimal(0, new MathContext(10, RoundingMode.HALF_UP))),
							currentDayToLoad, currentDayToLoad);
					// The load runs synchronously on this thread, so the file below is read only
					// after loading returns.
					loadKagiAction.run();
					if (mainLoadingProgressListerer != null && mainLoadingProgressListerer.stopJob()) {
						return;
					}
					File currentFile = paCacheManager.getChunkFile(feedDescriptor, currentDayToLoad, version);
					try (ICacheReadConnection readConnection = paCacheManager.getCacheCore().getCacheReadConnection(currentFile)) {
						KagiData firstBar = null;
						firstBar = (KagiData) paCacheManager.getFirstBarFromFile(currentFile, feedDescriptor, currentDayToLoad, true, true, version, readConnection);
						// Example: if the new file's first bar is neither finished from the end
						// nor the last in the base period, the loop moves on to the next file; a
						// first bar that is either of these ends the action.
						if (firstBar == null || (!firstBar.isLastBarInTheBasePeriod() && !firstBar.isFinishedFromTheEnd())) {
							currentDayToLoad = DataCacheUtils.getPANextCacheFileStartTime(currentDayToLoad);
						} else {
							return;
						}
					}
				} else {
					return;
				}
			}
		} catch (DataCacheException | TimeoutException | IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

}
