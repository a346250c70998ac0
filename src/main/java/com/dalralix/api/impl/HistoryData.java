/*
 * Answers history requests for ticks, time-period bars and price-aggregation bars by joining
 * cached chunks with data freshly loaded for the intervals the optional cache reports as missing.
 * Each retrieval method asks the cache for time-ordered chunks plus a list of gaps, then walks
 * both together: cached chunks that precede a gap are appended, the gap is loaded synchronously,
 * new data is written back to the cache, and any leftover chunks are appended last. The
 * in-progress bar is kept out of cache writes and is added or replaced at the end of the result
 * instead. For ticks and time bars, a loading error reaches the caller through a shared
 * one-element status array that the progress listener sets to 2.
 */
package com.dalralix.api.impl;

import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.history.CandleLiveFeedListener;
import com.dalralix.api.history.PABeforeAfterLoadable;
import com.dalralix.api.history.PAFromToLoadable;
import com.dalralix.api.history.TickLiveFeedListener;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.priceaggregation.TimeDataUtils;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Created only with a package-private constructor; holds no per-request state, since every request
 * builds its own local lists and counters.
 */
public class HistoryData {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(HistoryData.class);
    
    /**
     * Null when caching is disabled; every method then treats the whole request as a single gap
     * and skips all cache reads and writes.
     */
    private final HistoricalDataCache dataCache;
    private final IFeedDataProvider feedDataProvider;
    private final History history;

    /**
     * The caching choice is fixed at construction, so a HistoryData without a cache never gains
     * one later.
     */
    HistoryData(boolean useDataCaching, IFeedDataProvider feedDataProvider, History history) {
        if (useDataCaching) {
            dataCache = new HistoricalDataCache();
        } else {
            dataCache = null;
        }
        this.feedDataProvider = feedDataProvider;
        this.history = history;
    }

    /**
     * Returns ticks for [from, to] in time order, built from cached chunks and gap loads
     * interleaved by their start times; a DataCacheException is rethrown wrapped in JFException.
     */
    public List<ITick> getTicksSecured(Instrument instrument, long from, long to) throws JFException {
        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Get ticks for " + instrument + ", " + DateUtils.format(from) + " - " + DateUtils.format(to));
            }
            // Filled by the cache with {start, end} pairs for the ranges it cannot supply.
            List<long[]> gaps = new ArrayList<>();
            List<List<ITick>> cachedData;
            if (dataCache != null) {
                cachedData = dataCache.getTicks(instrument, from, to, gaps);
            } else {
                // Without a cache there are no chunks, and the full requested range becomes the
                // only gap.
                cachedData = Collections.emptyList();
                gaps.add(new long[] {from, to});
            }
            ListIterator<List<ITick>> cachedIter = cachedData.listIterator();
            
            List<ITick> newData = new ArrayList<>();
    
            List<ITick> ticks = new ArrayList<>();
    
            // loading status set by the progress listener; 2 means a loading error
            int[] result = new int[] {0};
            // Receives the cause reported by the progress listener, used as the JFException cause
            // when the status becomes 2.
            Throwable[] exceptions = new Throwable[1];
            
            if (!gaps.isEmpty()) {
                ILoadingProgressListener loadingProgressListener =
                        history.getLoadingProgressListener(result, exceptions);
    
                // Before loading a gap, cached chunks that start earlier are flushed so the output
                // stays ordered; a chunk starting at or after the gap start is stepped back with
                // previous() so the next gap or the final drain picks it up.
                for (long[] gap : gaps) {
                    
                    while (cachedIter.hasNext()) {
                        List<ITick> data = cachedIter.next();
                        // Reads the first element of every chunk, so each cached chunk is expected
                        // to be non-empty.
                        if (data.get(0).getTime() >= gap[0]) {
                            cachedIter.previous();
                            break;
                        }
                        ticks.addAll(data);    
                    }
                    
                    // Shared across gaps and cleared here so that only this gap's ticks are handed
                    // to the cache.
                    newData.clear();

                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("loading " + DateUtils.format(gap[0]) + " - " + DateUtils.format(gap[1]));
                    }

                    // Blocks until the gap is loaded; the listener appends every tick to the
                    // result and, only when caching, to newData as well.
                    feedDataProvider.loadTicksDataSynched(instrument, gap[0], gap[1], new TickLiveFeedListener((tick) -> {
                        ticks.add(tick);
                        if (dataCache != null) {
                            newData.add(tick);
                        }
                    }), loadingProgressListener);

                    // On a loading error the remaining gaps are not loaded and the partly loaded
                    // gap is not written to the cache.
                    if (result[0] == 2) {
                        break;
                    }

                    // The gap bounds are passed together with whatever ticks arrived, including an
                    // empty list.
                    if (dataCache != null) {
                        dataCache.addTicks(instrument, gap[0], gap[1], newData);
                    }
                }
            }
    
            if (result[0] == 2) {
                throw new JFException("Error while loading ticks", exceptions[0]);
            }
                
            // Cached chunks that start after the last gap are appended unchanged.
            while (cachedIter.hasNext()) {
                List<ITick> data = cachedIter.next();
                ticks.addAll(data);    
            }
            
            return ticks;
        } catch (DataCacheException e) {
            throw new JFException(e);
        }
    }
    
    /**
     * Returns bars for [from, to], replacing the last bar with the live current bar when the range
     * ends at it; flat filler bars may be inserted between gaps while caching is on.
     */
    public List<IBar> getBarsSecured(Instrument instrument, Period period, OfferSide side, Filter filter, long from, long to) throws JFException {
        try {
            // The bar still forming for this instrument, period and side; may be null, and all
            // later checks allow for that.
            CandleData currentBar = history.getCurrentBar(instrument, period, side);
        
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Get bars for " + instrument + ", " + period + ", " + side + ", " + filter + ", " + DateUtils.format(from) + " - " + DateUtils.format(to));
                LOGGER.debug("current bar " + (currentBar != null ? DateUtils.format(currentBar.getTime()) : "-"));
            }
            List<long[]> gaps = new ArrayList<>();
            List<List<IBar>> cachedData;
            if (dataCache != null) {
                cachedData = dataCache.getBars(instrument, period, side, filter, from, to, gaps);
                // The cache returning neither data nor gaps for an unfiltered request is logged as
                // an error but not treated as a failure.
                if (cachedData.isEmpty() && gaps.isEmpty() && filter == Filter.NO_FILTER) {
                    LOGGER.error(
                            "No bars found in cache for " + instrument + ", " + period + ", " + side + ", " + filter + ", " + DateUtils.format(from) + " - " + DateUtils.format(to) +
                            "\r\ncurrent bar " + (currentBar != null ? DateUtils.format(currentBar.getTime()) : "-")
                    );
                }
            } else {
                cachedData = Collections.emptyList();
                gaps.add(new long[] {from, to});
            }
            ListIterator<List<IBar>> cachedIter = cachedData.listIterator();
            // Kept as an explicit iterator so that hasNext() can tell when the current gap is the
            // last one.
            Iterator<long[]> gapsIter = gaps.iterator();
            List<IBar> newData = new ArrayList<>();
    
            List<IBar> bars = new ArrayList<>();
    
            // loading status set by the progress listener; 2 means a loading error
            int[] result = new int[] {0};
            Throwable[] exceptions = new Throwable[1];
            
            // Used only when a filter is active, to drop flat bars and the current bar that fall
            // wholly within a holiday period.
            ClientHolidayScheduleService holidayScheduleService = feedDataProvider.getHolidayScheduleService();

            if (!gaps.isEmpty()) {
                ILoadingProgressListener loadingProgressListener =
                        history.getLoadingProgressListener(result, exceptions);
    
                while (gapsIter.hasNext()) {
                    long[] gap = gapsIter.next();
    
                    while (cachedIter.hasNext()) {
                        List<IBar> data = cachedIter.next();
                        if (data.get(0).getTime() >= gap[0]) {
                            cachedIter.previous();
                            break;
                        }
                        bars.addAll(data);    
                    }

                    // A last gap that covers exactly the current bar's start is not loaded,
                    // because the current bar itself is appended after the loop.
                    if (!gapsIter.hasNext() && currentBar != null && gap[0] == currentBar.getTime() && gap[1] == currentBar.getTime()) {
                        break;
                    }
    
                    newData.clear();
                    
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("loading " + DateUtils.format(gap[0]) + " - " + DateUtils.format(gap[1]));
                    }

                    // The listener gets the candle time and the bar; bars are appended in arrival
                    // order.
                    feedDataProvider.loadCandlesFromToSynched(instrument, period, side, filter, gap[0], gap[1], 
                            new CandleLiveFeedListener((time, bar) -> {
                        if (dataCache != null) {
                            // When caching, if the first bar of this gap arrives after the gap
                            // start and earlier bars exist, zero-volume flat bars at the previous
                            // close fill each missing candle; for 1-minute bars ending at 10:00
                            // with close 1.2 and a first loaded bar at 10:03, bars at 10:01 and
                            // 10:02 with all four prices 1.2 are inserted. These fillers go into
                            // the result only, never into newData, so they are not cached.
                            if (newData.isEmpty() && !bars.isEmpty() && time > gap[0]) {
                                IBar lastBar = bars.get(bars.size() - 1);
                                double lastPrice = lastBar.getClose();
                                long nextBarTime = DataCacheUtils.getNextCandleStartFast(period, lastBar.getTime());
                                while (nextBarTime < time) {
                                    CandleData flatBar = new CandleData(nextBarTime, lastPrice, lastPrice, lastPrice, lastPrice, 0.);
                                    // With an active filter, a filler bar that lies wholly in a
                                    // holiday period is left out.
                                    if (filter == null || filter == Filter.NO_FILTER || !holidayScheduleService.isHolidayFullPeriod(instrument, flatBar.getTime(), period)) {
                                        bars.add(flatBar);
                                    }
                                    nextBarTime = DataCacheUtils.getNextCandleStartFast(period, nextBarTime);
                                }
                            }
                            newData.add(bar);
                        }
                        bars.add(bar);
                    }), loadingProgressListener);

                    if (result[0] == 2) {
                        break;
                    }
    
                    if (dataCache != null) {
                        // For the last gap, trailing bars at or after the current bar are removed
                        // before caching; with the current bar at 10:05 and loaded bars 10:03,
                        // 10:04 and 10:05, only 10:05 is dropped. Without a current bar, trailing
                        // bars are removed up to and including the last one with non-zero volume.
                        if (!gapsIter.hasNext() && !newData.isEmpty() && (currentBar == null || newData.get(newData.size() - 1).getTime() >= currentBar.getTime())) {
                            ListIterator<IBar> newIter = newData.listIterator(newData.size());
                            while (newIter.hasPrevious()) {
                                IBar newBar = newIter.previous();
                                if (currentBar != null && newBar.getTime() < currentBar.getTime()) {
                                    break;
                                }
                                newIter.remove();
                                if (currentBar == null && newBar.getVolume() != 0) {
                                    break;
                                }
                            }
                            // If trimming emptied the list, nothing is cached for this last gap.
                            if (newData.isEmpty()) {
                                continue;
                            }
                        }
                        // The cached range ends at the last kept bar when there is one, so the
                        // trimmed tail stays uncached and is requested again next time.
                        dataCache.addBars(instrument, period, side, filter,
                                gap[0], !newData.isEmpty() ? newData.get(newData.size() - 1).getTime() : gap[1], newData);
                        if (newData.isEmpty() && filter == Filter.NO_FILTER) {
                            LOGGER.error(
                                    "No bars loaded for " + instrument + ", " + period + ", " + side + ", " + filter + ", "
                                    + DateUtils.format(gap[0]) + " - " + DateUtils.format(gap[1]) + 
                                    "\r\ncurrent bar " + (currentBar != null ? DateUtils.format(currentBar.getTime()) : "-")
                            );
                        }
                    }
                }
            }
    
    
    
            // Cached chunks appended before the error are discarded along with the partial result.
            if (result[0] == 2) {
                throw new JFException("Error while loading bars", exceptions[0]);
            }
                
            while (cachedIter.hasNext()) {
                List<IBar> data = cachedIter.next();
                bars.addAll(data);    
            }
    
            // When the request ends exactly at the current bar and nothing lies beyond it, a
            // loaded copy at that time is replaced by the live bar, unless a holiday filter
            // excludes it.
            if (currentBar != null && to == currentBar.getTime() && (bars.isEmpty() || bars.get(bars.size() - 1).getTime() <= currentBar.getTime())) {
                if (bars.size() > 0 && bars.get(bars.size() - 1).getTime() == currentBar.getTime()) {
                    bars.remove(bars.size() - 1);
                }
                if (filter == null || filter == Filter.NO_FILTER || !holidayScheduleService.isHolidayFullPeriod(instrument, currentBar.getTime(), period)) {
                    bars.add(currentBar);
                }
            }
        
            return bars;
        } catch (DataCacheException e) {
            throw new JFException(e);
        }
    }
    
    /**
     * Returns up to numberOfCandlesBefore bars ending at the bar for time (that bar counted among
     * the "before" ones) plus numberOfCandlesAfter bars after it, trimming an over-long merged
     * list at the end.
     */
    public List<IBar> getBarsSecured(Instrument instrument, Period period, OfferSide side, Filter filter,
            int numberOfCandlesBefore, long time, int numberOfCandlesAfter)
            throws JFException {
        try {
            CandleData currentBar = history.getCurrentBar(instrument, period, side);
        
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Get bars for " + instrument + ", " + period + ", " + side + ", " + filter + ", [" + numberOfCandlesBefore + "] <- " + DateUtils.format(time) + " -> [" + numberOfCandlesAfter + "]");
                LOGGER.debug("current bar " + (currentBar != null ? DateUtils.format(currentBar.getTime()) : "-"));
            }
    
            List<long[]> gaps = new ArrayList<>();
            List<List<IBar>> cachedData;
            if (dataCache != null) {
                cachedData = dataCache.getBars(instrument, period, side, filter, numberOfCandlesBefore, time, numberOfCandlesAfter, gaps);
                if (cachedData.isEmpty() && gaps.isEmpty() && filter == Filter.NO_FILTER) {
                    LOGGER.error(
                            "No bars found in cache for " + instrument + ", " + period + ", " + side + ", " + filter + ", [" + numberOfCandlesBefore + "] <- " + DateUtils.format(time) + " -> [" + numberOfCandlesAfter + "]" +
                            "\r\ncurrent bar " + (currentBar != null ? DateUtils.format(currentBar.getTime()) : "-")
                    );
                }
            } else {
                cachedData = Collections.emptyList();
                // Count gaps hold {before count, time, after count, extra leading bars}; without a
                // cache, the request itself is the single gap with no extras.
                gaps.add(new long[] {numberOfCandlesBefore, time, numberOfCandlesAfter, 0});
            }
            ListIterator<List<IBar>> cachedIter = cachedData.listIterator();
            Iterator<long[]> gapsIter = gaps.iterator();
            List<IBar> newData = new ArrayList<>();
    
            // Counts surplus leading bars: it grows by each gap's fourth element, shrinks when a
            // loaded bar overlaps earlier data, and sets how many extra bars the final front trim
            // removes.
            int[] extraBefore = new int[] {0};
    
            List<IBar> bars = new ArrayList<>();
    
            // loading status set by the progress listener; 2 means a loading error
            int[] result = new int[] {0};
            Throwable[] exceptions = new Throwable[1];
            
            if (!gaps.isEmpty()) {
                ILoadingProgressListener loadingProgressListener =
                        history.getLoadingProgressListener(result, exceptions);
    
                while (gapsIter.hasNext()) {
                    long[] gap = gapsIter.next();
    
                    extraBefore[0] += gap[3];
                    
                    while (cachedIter.hasNext()) {
                        List<IBar> data = cachedIter.next();
                        // A cached chunk is taken before this gap unless it starts after the gap
                        // time, or starts exactly at it while the gap wants more than one bar
                        // before; with gap[0] equal to 1, a chunk at gap time is taken, but with 3
                        // it is deferred.
                        if (data.get(0).getTime() >= gap[1] && (data.get(0).getTime() != gap[1] || gap[0] > 1)) {
                            cachedIter.previous();
                            break;
                        }
                        // Adjacent chunks and loads can share one boundary bar, so the earlier
                        // copy is dropped before appending.
                        if (!bars.isEmpty() && bars.get(bars.size() - 1).getTime() == data.get(0).getTime()) {
                            bars.remove(bars.size() - 1);
                        }
                        bars.addAll(data);    
                    }

                    // Loading is skipped when the last gap asks only for the current bar itself
                    // and no extra leading bars are owed.
                    if (!gapsIter.hasNext() && currentBar != null && gap[1] == currentBar.getTime() && gap[0] + gap[2] == 1 && extraBefore[0] == 0) {
                        break;
                    }
    
                    newData.clear();
                    
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("loading [" + gap[0] + "] <- " + DateUtils.format(gap[1]) + " -> [" + gap[2] + "]");
                    }

                    feedDataProvider.loadCandlesDataBeforeAfterSynched(instrument, period, side, (int) gap[0], (int) gap[2], gap[1],
                            filter, new CandleLiveFeedListener((t, bar) -> {
                        // A loaded bar that is not later than the current tail is not appended
                        // again; if it lies before the gap time while extra bars are owed, the
                        // owed count drops by one. All loaded bars still go into newData for the
                        // cache.
                        if (!bars.isEmpty() && bars.get(bars.size() - 1).getTime() >= bar.getTime()) {
                            if (bar.getTime() < gap[1] && extraBefore[0] > 0) {
                                extraBefore[0]--;
                            }
                            
                        } else {
                            bars.add(bar);
                        }
                        if (dataCache != null) {
                            newData.add(bar);
                        }
                    }), loadingProgressListener);

                    if (result[0] == 2) {
                        break;
                    }
    
                    if (dataCache != null) {
                        // For the last gap, bars at or after the current bar are stripped from
                        // newData; when the current bar's slot is removed and earlier bars remain,
                        // a DummyBar at that time takes its place. Without a current bar, trailing
                        // bars are removed up to and including the last one with non-zero volume.
                        if (!gapsIter.hasNext() && !newData.isEmpty() && (currentBar == null || newData.get(newData.size() - 1).getTime() >= currentBar.getTime())) {
                            IBar newBar;
                            ListIterator<IBar> newIter = newData.listIterator(newData.size());
                            while (newIter.hasPrevious()) {
                                newBar = newIter.previous();
                                if (currentBar != null && newBar.getTime() < currentBar.getTime()) {
                                    break;
                                }
                                newIter.remove();
                                if (currentBar != null) {
                                    if (newBar.getTime() == currentBar.getTime()) {
                                        if (newIter.hasPrevious()) {
                                            newIter.add(new HistoricalDataCache.DummyBar(currentBar.getTime()));
                                        }
                                        break;
                                    }
                                } else if (newBar.getVolume() != 0.) {
                                    break;
                                }
                            }
                        }
                        // When the last gap is at the requested time, loading ended before it, and
                        // the cache had chunks but none remain after this point, a DummyBar at
                        // time is appended before caching.
                        if (!gapsIter.hasNext() && !newData.isEmpty() && newData.get(newData.size() - 1).getTime() < time
                                    && gap[1] == time && cachedIter.hasPrevious() && !cachedIter.hasNext()) {
                            newData.add(new HistoricalDataCache.DummyBar(time));
                        }
                        // The cached range runs from the first to the last bar actually handed
                        // over, not from the gap's count parameters.
                        if (!newData.isEmpty()) {
                                dataCache.addBars(instrument, period, side, filter,
                                        newData.get(0).getTime(), newData.get(newData.size() - 1).getTime(), newData);
                        }
                        if (newData.isEmpty() && filter == Filter.NO_FILTER) {
                            LOGGER.error(
                                    "No bars loaded for " + instrument + ", " + period + ", " + side + ", " + filter + ", "
                                    + "[" + gap[0] + "] <- " + DateUtils.format(gap[1]) + " -> [" + gap[2] + "]" + 
                                    "\r\ncurrent bar " + (currentBar != null ? DateUtils.format(currentBar.getTime()) : "-")
                            );
                        }
                    }
                }
            }
    
            if (result[0] == 2) {
                throw new JFException("Error while loading bars", exceptions[0]);
            }
                
            // Remaining cached chunks are appended, again dropping a duplicate boundary bar.
            while (cachedIter.hasNext()) {
                List<IBar> data = cachedIter.next();
                if (!bars.isEmpty() && bars.get(bars.size() - 1).getTime() == data.get(0).getTime()) {
                    bars.remove(bars.size() - 1);
                }
                bars.addAll(data);    
            }

            if (currentBar != null) {
                // Bars later than the current bar are removed from the tail.
                if (!bars.isEmpty() && bars.get(bars.size() - 1).getTime() > currentBar.getTime()) {
                    IBar bar;
                    ListIterator<IBar> barsIter = bars.listIterator(bars.size());
                    while (barsIter.hasPrevious()) {
                        bar = barsIter.previous();
                        if (bar.getTime() <= currentBar.getTime()) {
                            break;
                        }
                        barsIter.remove();
                    }
                }

                // A stored copy of the current bar is replaced by the live one.
                if (!bars.isEmpty() && bars.get(bars.size() - 1).getTime() == currentBar.getTime()) {
                    bars.remove(bars.size() - 1);
                    bars.add(currentBar);
                }
                
                // The current bar is appended when time is its start, or when time is earlier,
                // bars after are wanted and the list is still short of the total count. It is
                // skipped if it is already last, or if the list begins with the instrument's first
                // candle; the holiday filter can still exclude it.
                if ((time == currentBar.getTime() || time < currentBar.getTime() && numberOfCandlesAfter > 0 && 
                        bars.size() < numberOfCandlesBefore + numberOfCandlesAfter) && 
                        (bars.isEmpty() || bars.get(bars.size() - 1).getTime() != currentBar.getTime()) && 
                        (bars.isEmpty() || bars.get(0).getTime() != feedDataProvider.getTimeOfFirstCandle(instrument, period))) {
                    ClientHolidayScheduleService holidayScheduleService = feedDataProvider.getHolidayScheduleService();
                    boolean currentBarMatchedFilter = filter == null || filter == Filter.NO_FILTER || 
                            !holidayScheduleService.isHolidayFullPeriod(instrument, currentBar.getTime(), period);
                    if (currentBarMatchedFilter) {
                        bars.add(currentBar);
                    }
                }
            }
            
            
            
            // A negative index with a non-empty list is clamped to the last bar when time is after
            // the list, or to the first when time is before it; any other negative index skips
            // trimming.
            int timeIndex = TimeDataUtils.approximateTimeIndex(bars, time);
            if (timeIndex < 0 && !bars.isEmpty()) {
                if (time > bars.get(bars.size() - 1).getTime()) {
                    timeIndex = bars.size() - 1;
                } else if (time < bars.get(0).getTime()) {
                    timeIndex = 0;
                }
            }
            // An exact hit clears the owed extras; otherwise the index steps back to the earlier
            // bar when bars before are wanted, or forward when none are.
            if (timeIndex >= 0) {
                if (bars.get(timeIndex).getTime() == time) {
                    extraBefore[0] = 0;
                } else if (bars.get(timeIndex).getTime() > time && numberOfCandlesBefore > 0 && timeIndex > 0) {
                    timeIndex--;
                } else if (bars.get(timeIndex).getTime() < time && numberOfCandlesBefore == 0 && timeIndex < bars.size() - 1) {
                    timeIndex++;
                }
                // Front trim: with before 3, after 2, timeIndex 5, 10 bars and no extras, the
                // first three bars go and timeIndex becomes 2. The tail trim then cuts the list to
                // 5 bars: two before, the time bar, and two after.
                while ((timeIndex >= numberOfCandlesBefore || extraBefore[0] > 0) && timeIndex > 0) {
                    bars.remove(0);
                    timeIndex--;
                    if (extraBefore[0] > 0) {
                        extraBefore[0]--;
                    }
                }
                while (timeIndex < bars.size() - 1 - numberOfCandlesAfter) {
                    bars.remove(bars.size() - 1);
                }
            }
            
            return bars;
        } catch (DataCacheException e) {
            throw new JFException(e);
        }
    }
    
    <T extends IPriceAggregationBar> List<T> getPABars(ITailoredFeedDescriptor<T> feedDescriptor, long from, long to, T inProgressBar,
            PAFromToLoadable<T> loadable) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Get bars for " + feedDescriptor + ", " + DateUtils.format(from) + " - " + DateUtils.format(to));
            LOGGER.debug("current bar " + (inProgressBar != null ? DateUtils.format(inProgressBar.getTime()) : "-"));
        }
        
        // Price-aggregation bars for [from, to] are merged the same way as time bars, but each gap
        // is loaded through the supplied loadable, which returns a list; there is no status array,
        // so loader exceptions propagate unchanged.
        List<long[]> gaps = new ArrayList<>();
        List<List<T>> cachedData;
        if (dataCache != null) {
            cachedData = dataCache.getPABars(feedDescriptor, from, to, gaps);
        } else {
            cachedData = Collections.emptyList();
            gaps.add(new long[] {from, to});
        }
        ListIterator<List<T>> cachedIter = cachedData.listIterator();
        Iterator<long[]> gapsIter = gaps.iterator();
        
        List<T> bars = new ArrayList<>();

        while (gapsIter.hasNext()) {
            long[] gap = gapsIter.next();
            
            while (cachedIter.hasNext()) {
                List<T> data = cachedIter.next();
                // Cached chunks that start before the gap start are emitted first, as in the tick
                // path.
                if (data.get(0).getTime() >= gap[0]) {
                    cachedIter.previous();
                    break;
                }
                bars.addAll(data);    
            }
    
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("loading " + DateUtils.format(gap[0]) + " - " + DateUtils.format(gap[1]));
            }
            
            List<T> newData = loadable.load(feedDescriptor, gap[0], gap[1]);
            // The full loaded list goes into the result before trimming, so the in-progress bar
            // stays in the returned bars even though it is kept out of the cache.
            bars.addAll(newData);

            if (dataCache != null) {
                // For the last gap, loaded bars at or after the in-progress bar are removed from
                // newData so they never reach the cache.
                if (!gapsIter.hasNext() && !newData.isEmpty() 
                    && inProgressBar != null && newData.get(newData.size() - 1).getTime() >= inProgressBar.getTime()) {

                    ListIterator<T> newIter = newData.listIterator(newData.size());

                    while (newIter.hasPrevious()) {
                        T newBar = newIter.previous();
                        if (newBar.getTime() < inProgressBar.getTime()) {
                            break;
                        }
                        newIter.remove();
                    }
                    if (newData.isEmpty()) {
                        continue;
                    }
                    // The gap end is pulled back to the last kept bar, so the trimmed part is
                    // still reported missing next time.
                    gap[1] = newData.get(newData.size() - 1).getTime();
                }
                dataCache.addPABars(feedDescriptor, gap[0], gap[1], newData);
            }
        }
    
    
    
          
        // Chunks after the last gap are appended unchanged.
        while (cachedIter.hasNext()) {
            List<T> data = cachedIter.next();
            bars.addAll(data);    
        }

        return bars;
    }

    <T extends IPriceAggregationBar> List<T> getPABars(ITailoredFeedDescriptor<T> feedDescriptor, int numberOfBarsBefore, long time, int numberOfBarsAfter,
            T inProgressBar, T inProgressDummy, PABeforeAfterLoadable<T> loadable) {
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Get bars for " + feedDescriptor + ", [" + numberOfBarsBefore + "] <- " + DateUtils.format(time) + " -> [" + numberOfBarsAfter + "]");
            LOGGER.debug("current bar " + (inProgressBar != null ? DateUtils.format(inProgressBar.getTime()) : "-"));
        }

        // Filled by the cache with {before count, time, after count, extra} arrays, the same
        // layout used for time-bar count requests.
        List<long[]> gaps = new ArrayList<>();
        List<List<T>> cachedData;
        if (dataCache != null) {
            cachedData = dataCache.getPABars(feedDescriptor, numberOfBarsBefore, time, numberOfBarsAfter, gaps);
        } else {
            cachedData = Collections.emptyList();
            gaps.add(new long[] {numberOfBarsBefore, time, numberOfBarsAfter, 0});
        }
        ListIterator<List<T>> cachedIter = cachedData.listIterator();
        Iterator<long[]> gapsIter = gaps.iterator();

        List<T> bars = new ArrayList<>();

        while (gapsIter.hasNext()) {
            long[] gap = gapsIter.next();

            while (cachedIter.hasNext()) {
                List<T> data = cachedIter.next();
                // The same take-or-defer rule for chunks at the gap time as for time bars; an
                // overlapping boundary bar is kept only once.
                if (data.get(0).getTime() >= gap[1] && (data.get(0).getTime() != gap[1] || gap[0] > 1)) {
                    cachedIter.previous();
                    break;
                }
                if (!bars.isEmpty() && bars.get(bars.size() - 1).getTime() == data.get(0).getTime()) {
                    bars.remove(bars.size() - 1);
                }
                bars.addAll(data);    
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("loading [" + gap[0] + "] <- " + DateUtils.format(gap[1]) + " -> [" + gap[2] + "]");
            }
            
            // The loadable gets the counts and time directly; its result is joined without the
            // owed-extra bookkeeping used for time bars.
            List<T> newData = loadable.load(feedDescriptor, (int) gap[0], gap[1], (int) gap[2]);
            // A loaded list that begins with the result's last bar replaces that bar rather than
            // duplicating it.
            if (!bars.isEmpty() && !newData.isEmpty() && bars.get(bars.size() - 1).getTime() == newData.get(0).getTime()) {
                bars.remove(bars.size() - 1);
            }
            bars.addAll(newData);

            if (dataCache != null) {
                // On the last gap, bars from the in-progress bar onward are removed from newData.
                // If the walk reaches an earlier bar while the gap time falls inside the
                // in-progress bar, the dummy is inserted after that bar; if the removed bar is
                // exactly the in-progress one and earlier bars remain, the dummy takes its slot.
                if (!gapsIter.hasNext() && !newData.isEmpty() 
                        && inProgressBar != null) {
                    T newBar;
                    ListIterator<T> newIter = newData.listIterator(newData.size());
                    while (newIter.hasPrevious()) {
                        newBar = newIter.previous();
                        if (newBar.getTime() < inProgressBar.getTime()) {
                            if (history.isTimeBelongsToBar(gap[1], inProgressBar) && inProgressDummy != null) {
                                newIter.next();
                                newIter.add(inProgressDummy);
                            }
                            break;
                        }
                        newIter.remove();
                        if (newBar.getTime() == inProgressBar.getTime() && newIter.hasPrevious() && inProgressDummy != null) {
                            newIter.add(inProgressDummy);
                            break;
                        }
                    }
                }
                // Nothing is cached when trimming left no bars; otherwise the range spans the
                // first to last bar handed over.
                if (!newData.isEmpty()) {
                    dataCache.addPABars(feedDescriptor, newData.get(0).getTime(), newData.get(newData.size() - 1).getTime(), newData);
                }
            }
        }
          
        // Remaining chunks are appended with the same boundary de-duplication; no front or tail
        // trim follows, so the loader and cache determine the final count.
        while (cachedIter.hasNext()) {
            List<T> data = cachedIter.next();
            if (!bars.isEmpty() && bars.get(bars.size() - 1).getTime() == data.get(0).getTime()) {
                bars.remove(bars.size() - 1);
            }
            bars.addAll(data);
        }

        return bars;
    }

}
