/*
 * Sorts incoming line breaks into per-cache-day lists, keyed by the cache day that contains each
 * bar's end time, in a map that `getBarMap` hands out and `reset` empties. When a bar starts in an
 * earlier cache day, a clone of it goes into every earlier day back to the day of its start. Each
 * clone has its end time cut to the last millisecond of its day and its finished and
 * last-in-base-period flags cleared.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.nline;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakData;
import com.dalralix.charts.data.datacache.pamanager.dataload.AbstractCacheDayListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ILineBreakLiveFeedListener line break feed listener} that divides
 * data to proper cache day files according to
 * {@link DataCacheUtils#getPACacheFileStartTime(long)}.
 * A {@link ILineBreak line break} that starts in an earlier cache day
 * is also copied into each of those earlier days.
 */
public class LineBreakCacheDayLiveFeedListener extends AbstractCacheDayListener<ILineBreak> implements ILineBreakLiveFeedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(LineBreakCacheDayLiveFeedListener.class);
  
    /**
     * Keys are cache day start times, so iteration runs in day order; each list keeps bars in
     * arrival order.
     */
    private TreeMap<Long, List<ILineBreak>> barMap = new TreeMap<>();

    @Override
    public void newPriceData(ILineBreak data) {
        long dataEnd = data.getEndTime();
        long dataStart = data.getTime();
        // The bar belongs to the cache day of its end, not its start, and that day spans up to one
        // millisecond before the next day's start.
        long cacheDayStart = DataCacheUtils.getPACacheFileStartTime(dataEnd);
        long cacheDayEnd = DataCacheUtils.getPANextCacheFileStartTime(cacheDayStart) - 1;
        boolean isIncludedTheStart = data.getTime() >= cacheDayStart && data.getTime() <= cacheDayEnd;
        if (!isIncludedTheStart) {
            long currentCacheDayTime = DataCacheUtils.getPACacheFileStartTime(dataStart);
            long nCacheDay = DataCacheUtils.getPAPreviousCacheFileStartTime(cacheDayStart);
            // Walks backwards from the day before the end day down to the day holding the start.
            // For example, with a start in D1 and an end in D3, clones go to D2 and then D1, and
            // the original goes to D3.
            while (nCacheDay >= currentCacheDayTime) {
                // The cast needs every delivered bar to be a `LineBreakData`.
                LineBreakData clone = DataCacheUtils.copyBar((LineBreakData) data);
                clone.setFinishedFromTheEnd(false);
                clone.setLastBarInTheBasePeriod(false);
                // The clone must end inside its own day, so its end is the last millisecond before
                // the following day starts.
                clone.setEndTime(DataCacheUtils.getPANextCacheFileStartTime(nCacheDay) - 1);
                List<ILineBreak> ll = getList(nCacheDay);
                ll.add(clone);
                nCacheDay = DataCacheUtils.getPAPreviousCacheFileStartTime(nCacheDay);
            }
        }
        List<ILineBreak> dataList = getList(cacheDayStart);
        dataList.add(data);
    }

    /**
     * Creates and stores an empty list on first use, so callers can always append to what it
     * returns.
     */
    private List<ILineBreak> getList(Long key) {
        List<ILineBreak> dataList = barMap.get(key);
        if (dataList == null) {
            dataList = new ArrayList<>();
            barMap.put(key, dataList);
        }
        return dataList;
    }

    @Override
    public void reset() {
        barMap.clear();
    }

    @Override
    public TreeMap<Long, List<ILineBreak>> getBarMap() {
        return barMap;
    }

}
