/*
 * Invalidates the price aggregation cache files of one feed that a data change in a time range
 * affects. The constructor stores the range and checks it: it may raise the range start to the
 * first possible cache file time, or it may mark the action as having nothing to do. run walks the
 * feed's PA cache folder with one PACacheFileVisitor, and also the instrument's intraperiod folder
 * when the range reaches the last cache file; the visitor collects ranges per descriptor.
 * mergeIntervals merges the ranges per descriptor, and the manager then deletes each cache file
 * that those ranges cover.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.PACacheFileVisitor;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PACacheManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action which notifies that some data change occurred in some cache files.
 * Analyzes cache folder and finds cache files that should be modified.
 */
public class PADataChangeAction implements java.lang.Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(PADataChangeAction.class);
	//date from which defects should be removed
	private long changedFromTime;
	//date on which defects should be removed
	private long changedToTime;
	private IPACacheManager paCacheManager;
	private ILoadingProgressListener progressListener;
	private IFeedDescriptor feedDescriptor;
	/**
	 * validateInputs sets this to false when the whole range lies before the first possible cache
	 * file, and run then returns without touching the cache.
	 */
	private boolean doTheJob = true;
	
	/**
	 * @param paCacheManager
	 * @param feedDescriptor
	 * @param changedFrom
	 * @param changedTo
	 * @param loadingProgressListener
	 * @throws DataCacheException 
	 */
	public PADataChangeAction(IPACacheManager paCacheManager, IFeedDescriptor feedDescriptor,
        long changedFrom, long changedTo, ILoadingProgressListener loadingProgressListener
	) throws DataCacheException {
		this.paCacheManager = paCacheManager;
		this.feedDescriptor = feedDescriptor;
		this.changedFromTime = changedFrom;
		this.changedToTime = changedTo;
		this.progressListener = loadingProgressListener;
        // This call runs after all fields are set because it reads them and may move
        // changedFromTime forward or clear doTheJob.
        validateInputs();
	}
	
    /**
     * Rejects a missing manager, instrument or period, a missing offer side for any period other
     * than TICK, and a range whose start is after its end. It then fits the range to the cache
     * span: it ends the job early, raises the start, or throws when the range ends in a cache file
     * later than the one that holds the current time.
     */
    private void validateInputs() throws DataCacheException {
        if (paCacheManager == null || feedDescriptor.getInstrument() == null
                || feedDescriptor.getPeriod() == null || (!Period.TICK.equals(feedDescriptor.getPeriod()) && feedDescriptor.getOfferSide() == null)
                || changedFromTime > changedToTime) {
            throw new DataCacheException("Some of the given arguments are not valid! " +
                    "Price aggregation and tick bar data cache recalculation is stopped! Received arguments: IPACacheManager [" + paCacheManager +
                    "], IFinancialInstrument [" + feedDescriptor.getInstrument() + "], OfferSide [" + feedDescriptor.getOfferSide() +
                    "], changed Period [" + feedDescriptor.getPeriod() + "], changed from time [" + DateUtils.format(changedFromTime) + "/" + changedFromTime
                    + "], changed to time [" + DateUtils.format(changedToTime) + "/" + changedToTime + "].");
        }
        // Server time is used when a feed data provider exists; otherwise, or when the server time
        // is null, the local clock is used.
        Long currentTime = paCacheManager.getFeedDataProvider() == null ? null : paCacheManager.getFeedDataProvider().getTimeManager().getServerTime();
        if (currentTime == null) currentTime = new Long(System.currentTimeMillis());
        long firstPossibleTime = paCacheManager.getFirstPossibleCacheFileTime(feedDescriptor.getInstrument(), feedDescriptor.getPeriod());
        // The newest allowed cache file is the one whose span contains the current time.
        long lastPossibleTime = DataCacheUtils.getPACacheFileStartTime(currentTime);
        if (firstPossibleTime > changedFromTime && firstPossibleTime > changedToTime) {
            //nothing to do
            doTheJob = false;
            return;
        }
        //make change times valid; it may happen that some of them will be overriden
        if (firstPossibleTime > changedFromTime && firstPossibleTime <= changedToTime) {
            changedFromTime = firstPossibleTime;
        }
        if (firstPossibleTime > changedToTime) {
            changedToTime = firstPossibleTime;
        }
        // Both sides are compared as cache file start times, so a to time inside the current cache
        // file passes and any to time in a later file fails.
        if (lastPossibleTime < DataCacheUtils.getPACacheFileStartTime(changedToTime)) {
            throw new DataCacheException("Cannot recalculate price aggregation and tick bar cache! " +
                "Recalculate cache to time cannot be after the last possible cache file time! Last possible cache file time [" +
                DateUtils.format(lastPossibleTime) + "/" + lastPossibleTime + "], received to time of cache file [" +
                DateUtils.format(DataCacheUtils.getPACacheFileStartTime(changedToTime)) + "/" +
                DataCacheUtils.getPACacheFileStartTime(changedToTime) + "], descriptor " + feedDescriptor
            );
        }
    }

	@Override
	public void run() {
	    // This early return makes no progress listener call.
	    if (!doTheJob) return;
		try {
		    final File paCacheFolder = paCacheManager.getPACacheFolder(feedDescriptor);
			// The cast requires the manager to be a PACacheManager; the intraperiod folder is
			// resolved per instrument, not per descriptor.
			final File intraperiodFolder = ((PACacheManager) paCacheManager).getIntraperiodDirectory(new File(((PACacheManager) paCacheManager).getCacheDirectory()), feedDescriptor.getInstrument());
            
			PACacheFileVisitor visitor = new PACacheFileVisitor(feedDescriptor, changedFromTime, changedToTime, progressListener);
			
            // The PA folder is walked only when the last possible cache file starts after the
            // range start. Both walks share one visitor, so its collected ranges and termination
            // state build up across them.
            if (paCacheManager.getLastPossibleCacheFileTime() > changedFromTime && paCacheFolder.isDirectory() && paCacheFolder.exists()) {
			    Files.walkFileTree(paCacheFolder.toPath(), visitor);
            }
            
			// A terminated visitor is reported through loadingFinished with false and the range,
			// and nothing is deleted.
			if (visitor.isTerminated()) {
                progressListener.loadingFinished(false, changedFromTime, changedToTime, 0, null);
				return;
			}
            // The intraperiod folder is visited only when the range end falls in the last possible
            // cache file.
            if (paCacheManager.getLastPossibleCacheFileTime() == DataCacheUtils.getPACacheFileStartTime(changedToTime) && intraperiodFolder.isDirectory() && intraperiodFolder.exists()) {
			    Files.walkFileTree(intraperiodFolder.toPath(), visitor);
            }
            if (visitor.isTerminated()) {
                progressListener.loadingFinished(false, changedFromTime, changedToTime, 0, null);
                return;
            }
            //the visitor now holds the ranges of files that should be deleted;
            //overlapping and adjacent ranges are merged so that no cache file is deleted twice
			Map<IFeedDescriptor, List<long[]>> intervalsToDelete = visitor.getDataIntervalsForDeletion();
			Map<IFeedDescriptor, List<long[]>> result = new HashMap<>();
			
			for(Map.Entry<IFeedDescriptor, List<long[]>> entry : intervalsToDelete.entrySet()) {
				IFeedDescriptor nthDescriptor = entry.getKey();
				List<long[]> nthList = entry.getValue();
				// Each descriptor is merged on its own by wrapping its list in a one-entry map;
				// mergeIntervals sorts and changes that list and its arrays in place.
				Map<IFeedDescriptor, List<long[]>> deletedMap = new HashMap<>();
				deletedMap.put(nthDescriptor, nthList);
				deletedMap = mergeIntervals(deletedMap);
				result.put(nthDescriptor, deletedMap.get(nthDescriptor));
			}
			for(Map.Entry<IFeedDescriptor, List<long[]>> entry : result.entrySet()) {
				for(long[] interval : entry.getValue()) {
					long deleteTo = interval[1];
					// An open end of Long.MAX_VALUE is cut to the last possible cache file time,
					// so deletion stops at the newest cache file.
					if (Long.MAX_VALUE == deleteTo ) {
						deleteTo = paCacheManager.getLastPossibleCacheFileTime();
					}
					
					LOGGER.info("Deleting changed PA cache files for [" + entry.getKey() + "], interval ["
							+ DateUtils.format(interval[0]) + " - " + DateUtils.format(deleteTo) + "]");
					deleteInterval(entry.getKey(), interval[0], deleteTo);
				}
			}
		
		} catch (IOException | DataCacheException | TimeoutException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Deletes the chunk file for each PA cache file start time that DataCacheUtils computes for
	 * the range, asking the manager for each one with the fixed last argument 5.
	 */
	private void deleteInterval(IFeedDescriptor feedDescriptor, long fromCacheTime, long toCacheTime) throws IOException, TimeoutException, DataCacheException {
		long[] days = DataCacheUtils.calculatePAFileTimesForInterval(fromCacheTime, toCacheTime);
		for(long day : days) {
			File file = paCacheManager.getChunkFile(feedDescriptor, day, 5);
			paCacheManager.deletePAFile(file);
		}
	}
	
	/**
	 * Orders intervals by start time only; intervals with equal starts compare as equal, so the
	 * stable list sort keeps them in their list order.
	 */
	public static Comparator<long[]> fromToComparator = new Comparator<long[]>() {
		
		@Override
		public int compare(long[] o1, long[] o2) {
			if (o1[0] < o2[0]) return -1;
			if (o1[0] > o2[0]) return 1;
			return 0;
		}
	};

	/**
	 * Sorts each descriptor's list by start and sweeps it, widening the current interval while the
	 * next one overlaps or touches it. Example: [0,10], [5,20], [21,30], [40,50] becomes [0,20] by
	 * overlap, then [0,30] because 20 + 1 = 21, and [40,50] stays apart since 31 is not 40, giving
	 * [0,30] and [40,50]. An empty list yields an empty result.
	 */
	public static Map<IFeedDescriptor, List<long[]>> mergeIntervals(Map<IFeedDescriptor, List<long[]>> rawChangeMap) {
		Map<IFeedDescriptor, List<long[]>> resultMap = new HashMap<>();
		for (Map.Entry<IFeedDescriptor, List<long[]>> entry : rawChangeMap.entrySet()) {
			List<long[]> timeList = entry.getValue();
			Collections.sort(timeList, fromToComparator);
			
			List<long[]> result = new ArrayList<>();
			long[] previousInterval = null;
			for (long[] interval : timeList) {
				if (previousInterval == null) {
					previousInterval = interval;
					continue;
				}
				// After sorting, previousInterval[0] is never greater than interval[0]. So for
				// intervals whose start does not exceed their end, this amounts to an overlap test
				// (next start at or before the current end) or an adjacency test (next start one
				// past the current end).
				if ( (previousInterval[0] <= interval[0] && interval[1] <= previousInterval[1])
					|| (previousInterval[0] <= interval[0] && previousInterval[1] >= interval[0])
					|| (previousInterval[0] <= interval[1] && previousInterval[1] >= interval[1])
					|| (previousInterval[0] >= interval[0] && interval[1] >= previousInterval[1])
					|| (previousInterval[1] + 1 == interval[0]) ) {
					// The merge writes into the first array of the run, so the caller's arrays
					// change and the arrays merged into it are dropped.
					previousInterval[0] = Math.min(previousInterval[0], interval[0]);
					previousInterval[1] = Math.max(previousInterval[1], interval[1]);
				} else {
					result.add(previousInterval);
					previousInterval = interval;
				}
			}
			// The last open interval is added only here, after the loop.
			if (previousInterval != null) result.add(previousInterval);
			resultMap.put(entry.getKey(), result);
		}
		return resultMap;
	}

}
