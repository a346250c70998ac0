/*
 * Groups incoming renko bars by the cache file period that holds each bar's end time, keeping them
 * in a map sorted by that period's start time. When a bar starts in an earlier period, a copy is
 * also added to each earlier period it covers.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RenkoCacheDayLiveFeedListener implements IRenkoLiveFeedListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(RenkoCacheDayLiveFeedListener.class);
	private TreeMap<Long, List<RenkoData>> barMap = new TreeMap<>();

	@Override
	public void newPriceData(RenkoData renko) {
		long renkoEnd = renko.getEndTime();
		long renkoStart = renko.getTime();
		long cacheDayStart = DataCacheUtils.getPACacheFileStartTime(renkoEnd);
		long cacheDayEnd = DataCacheUtils.getPANextCacheFileStartTime(cacheDayStart) - 1;
		// A bar is split only when its start time falls outside the period that holds its end
		// time.
		boolean isIncludedTheStart = (renko.getTime() >= cacheDayStart && renko.getTime() <= cacheDayEnd);
		if (!isIncludedTheStart) {
			long currentCacheDayTime = DataCacheUtils.getPACacheFileStartTime(renkoStart);
			
			// copy the bar into each earlier cache day it spans, ending at that day's end time.
			long nCacheDay = DataCacheUtils.getPAPreviousCacheFileStartTime(cacheDayStart);
			// Walks backwards until it reaches the period holding the bar's start time. Example: a
			// bar starting in period A and ending in period C gives a copy in B, ending at C's
			// start minus one, and a copy in A, ending at B's start minus one.
			while (nCacheDay >= currentCacheDayTime) {
				RenkoData clone = DataCacheUtils.copyBar(renko);
				// Each copy keeps the original start time but is marked as not finished and not
				// last, because the bar continues into a later period.
				clone.setFinishedFromTheEnd(false);
				clone.setLastBarInTheBasePeriod(false);
				clone.setEndTime(DataCacheUtils.getPANextCacheFileStartTime(nCacheDay) - 1);
				List<RenkoData> ll = getList(nCacheDay);
				ll.add(clone);

				nCacheDay = DataCacheUtils.getPAPreviousCacheFileStartTime(nCacheDay);
			}
		}
		List<RenkoData> renkoList = getList(cacheDayStart);
		renkoList.add(renko);
	}

	private List<RenkoData> getList(Long key) {
		List<RenkoData> renkoList = barMap.get(key);
		if (renkoList == null) {
			renkoList = new ArrayList<RenkoData>();
			barMap.put(key, renkoList);
		}
		return renkoList;
	}

	public void reset() {
		barMap.clear();
	}

	public TreeMap<Long, List<RenkoData>> getBarMap() {
		// Returns the live map rather than a copy, so any changes made by callers, or by reset,
		// are visible both ways.
		return barMap;
	}

}
