/*
 * Sorts live Kagi bars into lists keyed by cache file start time, which a TreeMap keeps in
 * ascending order. Each bar goes to the list of the cache file that holds its end time. A bar that
 * began in earlier cache files also gets a copy in each of them, from the previous file back to
 * the one holding its start. reset empties the map, and getBarMap hands out the same map instance.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.kagi;

import com.dalralix.api.feed.IKagi;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.pamanager.dataload.AbstractCacheDayListener;
import com.dalralix.charts.data.datacache.wrapper.TimeInterval;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Cache day folder live feed listener. Listens for the live kagi bar history
 * and updates bar state in cache day structure.
 */
public class KagiCacheDayLiveFeedListener extends AbstractCacheDayListener<IKagi> implements IKagiLiveFeedListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(KagiCacheDayLiveFeedListener.class);

	private TreeMap<Long, List<IKagi>> barMap = new TreeMap<>();

	@Override
	public void newPriceData(IKagi data) {
		long dataEnd = data.getEndTime();
		long dataStart = data.getTime();
		long cacheDayStart = DataCacheUtils.getPACacheFileStartTime(dataEnd);
		long cacheDayEnd = DataCacheUtils.getPANextCacheFileStartTime(cacheDayStart) - 1;
		// Example: a bar that starts in cache file D-2 and ends in D gets copies in D-1 and D-2
		// and the original in D.
		boolean isIncludedTheStart = data.getTime() >= cacheDayStart && data.getTime() <= cacheDayEnd;
		if (!isIncludedTheStart) {
			long currentCacheDayTime = DataCacheUtils.getPACacheFileStartTime(dataStart);
			for (long nCacheDay = DataCacheUtils.getPAPreviousCacheFileStartTime(cacheDayStart); nCacheDay >= currentCacheDayTime; nCacheDay = DataCacheUtils.getPAPreviousCacheFileStartTime(nCacheDay)) {
				KagiData clone = DataCacheUtils.copyBar((KagiData) data);
				List<IKagi> cacheDayList = getList(nCacheDay);
				// A copy is appended only if it starts after the list's last bar and does not
				// overlap it. It replaces the last bar when both start at the same time, and is
				// dropped otherwise.
				if (cacheDayList.size() > 0) {
					TimeInterval cloneInterval = new TimeInterval(clone.getTime(), clone.getEndTime());
					TimeInterval lastInListInterval = new TimeInterval(cacheDayList.get(cacheDayList.size() - 1).getTime(), cacheDayList.get(cacheDayList.size() - 1).getEndTime());
					if (lastInListInterval.getStart() < clone.getTime() && !cloneInterval.intersects(lastInListInterval)) {
						cacheDayList.add(clone);
					} else if (clone.getTime() == lastInListInterval.getStart()) {
						cacheDayList.set(cacheDayList.size() - 1, clone);
					}
				} else {
					cacheDayList.add(clone);
				}
			}
		}
		List<IKagi> dataList = getList(cacheDayStart);
		// The original bar is appended without any overlap or ordering check.
		dataList.add(data);
	}

	/**
	 * Creates and stores an empty list the first time a key is used.
	 */
	private List<IKagi> getList(Long key) {
		List<IKagi> dataList = barMap.get(key);
		if (dataList == null) {
			dataList = new ArrayList<IKagi>();
			barMap.put(key, dataList);
		}
		return dataList;
	}

	@Override
	public void reset() {
		barMap.clear();
	}

	@Override
	public TreeMap<Long, List<IKagi>> getBarMap() {
		return barMap;
	}

}
