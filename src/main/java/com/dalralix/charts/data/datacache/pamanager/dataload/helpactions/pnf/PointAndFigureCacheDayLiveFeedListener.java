/*
 * Groups point-and-figure bars from a live feed into lists per cache day, keyed by the start time
 * of the cache day that holds each bar's end time. A bar that starts in an earlier cache day is
 * also copied into each earlier day, back to the day that holds its start. The TreeMap keeps days
 * in ascending time order. getBarMap returns this same map, and reset empties it.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.pnf;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.pamanager.dataload.AbstractCacheDayListener;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;
import com.dalralix.charts.data.datacache.wrapper.TimeInterval;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PointAndFigureCacheDayLiveFeedListener extends AbstractCacheDayListener<IPointAndFigure> implements IPointAndFigureLiveFeedListener {

    /** key - cache day start time, value - list of bars of that day */
    private TreeMap<Long, List<IPointAndFigure>> barMap = new TreeMap<>();

    @Override
    public void newPriceData(IPointAndFigure data) {
        long dataEnd = data.getEndTime();
        long dataStart = data.getTime();

        // The home day is chosen by the end time, so a bar that crosses a cache-day boundary
        // belongs to the later day.
        long cacheDayStart = DataCacheUtils.getPACacheFileStartTime(dataEnd);
        // Subtracting one makes the day an inclusive range that ends just before the next day
        // starts.
        long cacheDayEnd = DataCacheUtils.getPANextCacheFileStartTime(cacheDayStart) - 1;
        boolean isIncludedTheStart = data.getTime() >= cacheDayStart
                && data.getTime() <= cacheDayEnd;
        if (!isIncludedTheStart) {
            // the bar spans several cache days, put a copy into each earlier day it covers
            long currentCacheDayTime = DataCacheUtils.getPACacheFileStartTime(dataStart);
        
            // The walk starts one day before the home day, which gets the original bar below. For
            // example, a bar running from day D1 into day D3 leaves copies in D2 and D1, and the
            // original goes to D3.
            long nCacheDay = DataCacheUtils.getPAPreviousCacheFileStartTime(cacheDayStart);
            while (nCacheDay >= currentCacheDayTime) {
                PointAndFigureData clone = DataCacheUtils.copyBar((PointAndFigureData)data);
                List<IPointAndFigure> cacheDayList = getList(nCacheDay);
                if (cacheDayList.size() > 0) {
                    TimeInterval cloneInterval = new TimeInterval(clone.getTime(), clone.getEndTime());
                    TimeInterval lastInListInterval = new TimeInterval(cacheDayList.get(cacheDayList.size()-1).getTime(), cacheDayList.get(cacheDayList.size()-1).getEndTime());
                    // A copy is appended only if it starts after the day's last bar and does not
                    // overlap it. A copy with the same start as the last bar replaces that bar.
                    // Any other overlapping copy is dropped.
                    if (lastInListInterval.getStart() < clone.getTime() && !cloneInterval.intersects(lastInListInterval)) {
                        cacheDayList.add(clone);
                    } else {
                        if (clone.getTime() == lastInListInterval.getStart()) {
                            cacheDayList.set(cacheDayList.size()-1, clone);
                        }
                    }
                } else {
                    cacheDayList.add(clone);
                }

                nCacheDay = DataCacheUtils.getPAPreviousCacheFileStartTime(nCacheDay);
            }

        }
            
        List<IPointAndFigure> dataList = getList(cacheDayStart);

        // The original is appended to its home day without an overlap check.
        dataList.add(data);
    }

    /**
     * @param key start time of day
     * @return list of bars of that day
     */
    private List<IPointAndFigure> getList(Long key) {
        List<IPointAndFigure> dataList = barMap.get(key);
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
    public TreeMap<Long, List<IPointAndFigure> > getBarMap() {
        return barMap;
    }

}
