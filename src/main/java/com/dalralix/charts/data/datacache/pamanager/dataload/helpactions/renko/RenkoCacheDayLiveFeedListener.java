/*
 * Collects renko bars into a map keyed by the start time of the cache file that holds each bar's
 * end time. A bar whose start lies in an earlier file is also copied into every earlier file it
 * spans, back to the file of its start, with each copy ending one millisecond before the next file
 * starts and flagged as unfinished and not last. PALoadToCacheRenkoAction reads the map when
 * flushing and merges it with stored bars, and reset empties it for reuse.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.renko;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.nisonrenko.RenkoData;
import com.dalralix.charts.data.datacache.pamanager.dataload.AbstractCacheDayListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RenkoCacheDayLiveFeedListener extends AbstractCacheDayListener<IRenkoBar> implements IRenkoLiveFeedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(RenkoCacheDayLiveFeedListener.class);

    /**
     * Keys ascend by file start time, and each list keeps bars in arrival order.
     */
    private TreeMap<Long, List<IRenkoBar>> barMap = new TreeMap<>();

    @Override
    public void newPriceData(IRenkoBar renko) {
        long renkoEnd = renko.getEndTime();
        long renkoStart = renko.getTime();

        // A bar is filed under the file that contains its end time.
        long cacheDayStart = DataCacheUtils.getPACacheFileStartTime(renkoEnd);
        long cacheDayEnd = DataCacheUtils.getPANextCacheFileStartTime(cacheDayStart) - 1;

        boolean isIncludedTheStart = (renko.getTime() >= cacheDayStart && renko.getTime() <= cacheDayEnd);

        // Example: a bar starting in file D1 and ending in D3 gets copies in D2 and then D1,
        // walking backward, while the original goes to D3.
        if (!isIncludedTheStart){
            long currentCacheDayTime = DataCacheUtils.getPACacheFileStartTime(renkoStart);
            // add to the end of all previous days
            long nCacheDay = DataCacheUtils.getPAPreviousCacheFileStartTime(cacheDayStart);
            while (nCacheDay >= currentCacheDayTime){
                RenkoData clone = (RenkoData)DataCacheUtils.copyBar(renko);
                // Copies are marked unfinished so the flush treats them as provisional and
                // replaces them later.
                clone.setFinishedFromTheEnd(false);
                clone.setLastBarInTheBasePeriod(false);
                clone.setEndTime(DataCacheUtils.getPANextCacheFileStartTime(nCacheDay) - 1);
                List<IRenkoBar> list = getList(nCacheDay);
                list.add(clone);
                nCacheDay = DataCacheUtils.getPAPreviousCacheFileStartTime(nCacheDay);
            }
        }

        List<IRenkoBar> renkoList = getList(cacheDayStart);
        renkoList.add(renko);
    }

    /**
     * Creates and stores an empty list the first time a file start time is seen.
     */
    private List<IRenkoBar> getList(Long key){
        List<IRenkoBar> renkoList = barMap.get(key);
        if (renkoList == null){
            renkoList = new ArrayList<>();
            barMap.put(key, renkoList);
        }
        return renkoList;
    }

    @Override
    public void reset() {
        barMap.clear();
    }

    @Override
    public TreeMap<Long, List<IRenkoBar>> getBarMap() {
        // Returns the live internal map, so later bars and reset are visible to the caller.
        return barMap;
    }
}
