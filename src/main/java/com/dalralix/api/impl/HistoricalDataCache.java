/*
 * Caches historical market data in memory: time bars and ticks keyed by instrument, period, offer
 * side and filter; price-aggregation bars keyed by feed descriptor; and report positions grouped
 * into daily bars. Every store is a CacheEntry holding time-ordered chunks of contiguous elements.
 * A get call copies the overlapping fragments out of the chunks and appends the ranges it could
 * not serve to the caller's gap list, and data passed to the matching add call is merged into
 * neighbouring chunks. Gaps are two-element {from, to} arrays for time-range requests and
 * four-element {countBefore, time, countAfter, extra} arrays for count-based requests. Size is
 * bounded twice: an entry trims its earliest elements after an add leaves it at 1.5 times the
 * largest usage a request recorded, and past a global element limit whole bar and aggregation
 * entries are evicted in key-map insertion order.
 */
package com.dalralix.api.impl;

import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.IReportPosition;
import com.dalralix.api.ITick;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.DataCacheUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public methods come in get/add pairs per data kind; a get with a non-null gaps list reports what
 * is absent, and an add for the same key stores what was fetched. An add for a key without an
 * entry creates one only while the global size is below CACHE_SIZE_LIMIT, so once the cache is
 * full new keys are not cached until eviction frees space.
 */
class HistoricalDataCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(HistoricalDataCache.class);

    // limits the amount of data counted as used by a single cache entry
    private static final int ENTRY_SIZE_LIMIT = 10000;
    /**
     * Global bound on the summed element count of all entries in dataCache and paDataCache;
     * positionsDataCache is not part of that sum and is never evicted by it.
     */
    private static final int CACHE_SIZE_LIMIT = 100000;
    /**
     * An entry shrinks once its element count reaches this multiple of its recorded usage peak; a
     * peak of 2000 triggers at 3000 elements and cuts back to 2000.
     */
    private static final double MAX_OVERLOAD_FACTOR = 1.5;

    /**
     * Nested insertion-ordered maps instrument -> period -> side -> filter -> entry. Eviction in
     * shrinkToSize walks instruments in the order first added, then periods within each, and so on
     * down, removing entries from the front.
     */
    private final Map<Instrument, Map<Period, Map<OfferSide, Map<Filter, CacheEntry<?>>>>> dataCache = new LinkedHashMap<>();
    /**
     * Aggregation-bar entries keyed by feed descriptor; they are evicted in insertion order, but
     * only after dataCache eviction has not brought the total under the limit.
     */
    private final Map<ITailoredFeedDescriptor<?>, CacheEntry<?>> paDataCache = new LinkedHashMap<>();
    /**
     * Single entry holding one PositionsDailyBar per day, with 365 as its usage cap; it is created
     * eagerly and is not counted by getSize or touched by the global eviction.
     */
    private final CacheEntry<PositionsDailyBar> positionsDataCache = new CacheEntry<>(365);

    /**
     * Guards only the structure of dataCache; each CacheEntry locks its own chunk list, so data is
     * read out of an entry after this lock is already released. Fair mode grants the lock roughly
     * in arrival order, so writers are not starved by readers.
     */
    private final ReadWriteLock dataCacheLock = new ReentrantReadWriteLock(true);
    private final ReadWriteLock paDataCacheLock = new ReentrantReadWriteLock(true);

    /**
     * Running mean of calculateUsage percentages over requestsNumber requests; it is updated only
     * when debug logging is on and is used only in log text.
     */
    private double avgUsage = 0;
    private long requestsNumber = 0;

    // historical data requests

    public List<List<IBar>> getBars(Instrument instrument, Period period, OfferSide side, Filter filter, long from, long to, List<long[]> gaps) {
        // A missing entry means nothing is cached for this key, so the whole requested range
        // becomes one gap; from=1000, to=5000 appends {1000, 5000}.
        CacheEntry<IBar> entry = getEntry(instrument, period, side, filter);
        List<List<IBar>> bars;
        if (entry != null) {
            bars = entry.getData(period, from, to, gaps);
        } else {
            bars = Collections.emptyList();
            if (gaps != null) {
                gaps.add(new long[]{from, to});
            }
        }
        // Usage is computed only for the debug log, since calculateUsage also updates the running
        // average and would otherwise cost a pass over the data on every call.
        if (LOGGER.isDebugEnabled()) {
            double usage = calculateUsage(period, bars, gaps);
            LOGGER.debug("Cache usage: " + (int) usage + "%, avg. " + (int) avgUsage + "%");
        }
        return bars;
    }

    /**
     * Count-based variant: numberOfCandlesBefore candles ending at time and numberOfCandlesAfter
     * after it. With no entry the gap repeats the request itself in the four-element form, with 0
     * as the extra field.
     */
    public List<List<IBar>> getBars(Instrument instrument, Period period, OfferSide side, Filter filter, int numberOfCandlesBefore, long time, int numberOfCandlesAfter, List<long[]> gaps) {
        CacheEntry<IBar> entry = getEntry(instrument, period, side, filter);
        List<List<IBar>> bars;
        if (entry != null) {
            bars = entry.getData(period, numberOfCandlesBefore, time, numberOfCandlesAfter, gaps);
        } else {
            bars = Collections.emptyList();
            if (gaps != null) {
                gaps.add(new long[]{numberOfCandlesBefore, time, numberOfCandlesAfter, 0});
            }
        }
        if (LOGGER.isDebugEnabled()) {
            double usage = calculateUsage(period, bars, gaps);
            LOGGER.debug("Cache usage: " + (int) usage + "%, avg. " + (int) avgUsage + "%");
        }
        return bars;
    }

    public void addBars(Instrument instrument, Period period, OfferSide side, Filter filter, long from, long to, List<IBar> bars) {
        // Lookup and creation take separate lock acquisitions; createEntry re-checks the map under
        // the write lock, so two threads adding to the same new key end up sharing one entry.
        CacheEntry<IBar> entry = getEntry(instrument, period, side, filter);
        if (entry == null) {
            // New keys are admitted only while the cache is under the limit; when it is full,
            // entry stays null and the bars are not stored.
            int cacheSize = getSize();
            if (cacheSize < CACHE_SIZE_LIMIT) {
                entry = createEntry(instrument, period, side, filter);
            }
        }
        if (entry != null) {
            entry.addData(period, from, to, bars);
            // Size is rechecked after the merge because the added bars may push the total past the
            // limit; whole entries are then evicted in key-map order, which can include the entry
            // just filled.
            int cacheSize = getSize();
            if (cacheSize > CACHE_SIZE_LIMIT) {
                shrinkToSize(CACHE_SIZE_LIMIT);
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Cache entry: " + entry);
        }
    }

    public List<List<ITick>> getTicks(Instrument instrument, long from, long to, List<long[]> gaps) {
        // Ticks are stored under a fixed TICK/BID/NO_FILTER key, so all tick requests for an
        // instrument share one entry; Period.TICK makes neighbouring slots 1 ms apart.
        CacheEntry<ITick> entry = getEntry(instrument, Period.TICK, OfferSide.BID, Filter.NO_FILTER);
        List<List<ITick>> ticks;
        if (entry != null) {
            ticks = entry.getData(Period.TICK, from, to, gaps);
        } else {
            ticks = Collections.emptyList();
            if (gaps != null) {
                gaps.add(new long[]{from, to});
            }
        }
        if (LOGGER.isDebugEnabled()) {
            double usage = calculateUsage(Period.TICK, ticks, gaps);
            LOGGER.debug("Cache usage: " + (int) usage + "%, avg. " + (int) avgUsage + "%");
        }
        return ticks;
    }

    public void addTicks(Instrument instrument, long from, long to, List<ITick> ticks) {
        // Uses the same fixed key as getTicks so stored ticks are found there; admission and
        // eviction follow addBars.
        CacheEntry<ITick> entry = getEntry(instrument, Period.TICK, OfferSide.BID, Filter.NO_FILTER);
        if (entry == null) {
            int cacheSize = getSize();
            if (cacheSize < CACHE_SIZE_LIMIT) {
                entry = createEntry(instrument, Period.TICK, OfferSide.BID, Filter.NO_FILTER);
            }
        }
        if (entry != null) {
            entry.addData(Period.TICK, from, to, ticks);
            int cacheSize = getSize();
            if (cacheSize > CACHE_SIZE_LIMIT) {
                shrinkToSize(CACHE_SIZE_LIMIT);
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Cache entry: " + entry);
        }
    }

    // history tick aggregation requests

    public <T extends IPriceAggregationBar> List<List<T>> getPABars(ITailoredFeedDescriptor<T> feedDescriptor, long from, long to, List<long[]> gaps) {
        // Aggregation bars pass a null period to the entry, which the time helpers treat like
        // ticks: neighbouring slots are 1 ms apart and range sizes are counted in milliseconds.
        CacheEntry<T> entry = getEntry(feedDescriptor);

        List<List<T>> bars;
        if (entry != null) {
            bars = entry.getData(null, from, to, gaps);
        } else {
            bars = Collections.emptyList();
            if (gaps != null) {
                gaps.add(new long[]{from, to});
            }
        }
        if (LOGGER.isDebugEnabled()) {
            double usage = calculateUsage(null, bars, gaps);
            LOGGER.debug("Cache usage: " + (int) usage + "%, avg. " + (int) avgUsage + "%");
        }
        return bars;
    }

    /**
     * Count-based variant of getPABars; with no entry the request itself becomes the single
     * four-element gap.
     */
    public <T extends IPriceAggregationBar> List<List<T>> getPABars(ITailoredFeedDescriptor<T> feedDescriptor, int numberOfCandlesBefore, long time, int numberOfCandlesAfter, List<long[]> gaps) {
        CacheEntry<T> entry = getEntry(feedDescriptor);
        List<List<T>> bars;
        if (entry != null) {
            bars = entry.getData(null, numberOfCandlesBefore, time, numberOfCandlesAfter, gaps);
        } else {
            bars = Collections.emptyList();
            if (gaps != null) {
                gaps.add(new long[]{numberOfCandlesBefore, time, numberOfCandlesAfter, 0});
            }
        }
        if (LOGGER.isDebugEnabled()) {
            double usage = calculateUsage(null, bars, gaps);
            LOGGER.debug("Cache usage: " + (int) usage + "%, avg. " + (int) avgUsage + "%");
        }
        return bars;
    }

    public <T extends IPriceAggregationBar> void addPABars(ITailoredFeedDescriptor<T> feedDescriptor, long from, long to, List<T> bars) {
        // Same admit-merge-evict sequence as addBars, applied to paDataCache under its own lock.
        CacheEntry<T> entry = getEntry(feedDescriptor);
        if (entry == null) {
            int cacheSize = getSize();
            if (cacheSize < CACHE_SIZE_LIMIT) {
                entry = createEntry(feedDescriptor);
            }
        }
        if (entry != null) {
            entry.addData(null, from, to, bars);
            int cacheSize = getSize();
            if (cacheSize > CACHE_SIZE_LIMIT) {
                shrinkToSize(CACHE_SIZE_LIMIT);
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Cache entry: " + entry);
        }
    }

    // positions (report) requests

    public List<IReportPosition> getPositions(long from, long to, List<long[]> gaps) {
        // Positions are cached as daily bars, so the entry's gap logic works in days; the
        // fragments are then flattened back into one list of positions in day order.
        List<List<PositionsDailyBar>> positionsDailyBars = positionsDataCache.getData(Period.DAILY, from, to, gaps);

        final List<IReportPosition> positions = positionsDailyBars.stream()
                .flatMap(barsList -> barsList.stream()
                        .flatMap(bar -> bar.getPositions().stream()))
                .collect(Collectors.toList());

        if (LOGGER.isDebugEnabled()) {
            double usage = calculateUsage(Period.DAILY, positionsDailyBars, gaps);
            LOGGER.debug("Cache usage: " + (int) usage + "%, avg. " + (int) avgUsage + "%");
        }
        return positions;
    }

    /**
     * Groups positions into one PositionsDailyBar per day of their close time and sorts them by
     * day, giving the entry the time-ordered elements its merge expects.
     */
    public void addPositions(long from, long to, List<IReportPosition> positions) {
        List<PositionsDailyBar> positionsDailyBars;
        if (!positions.isEmpty()) {
            positionsDailyBars = positions.stream()
                    .collect(Collectors.groupingBy(position -> DataCacheUtils.getCandleStartFast(Period.DAILY, position.getCloseTime())))
                    .entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .map(entry -> new PositionsDailyBar(entry.getKey(), entry.getValue()))
                    .collect(Collectors.toList());
        } else {
            // With no positions, empty bars are placed at the day of from and, when different, the
            // day of to; these give the entry elements spanning the range, so later requests for
            // it are served from the chunk instead of being reported as a gap.
            long dayFrom = DataCacheUtils.getCandleStartFast(Period.DAILY, from);
            long dayTo = DataCacheUtils.getCandleStartFast(Period.DAILY, to);

            positionsDailyBars = new ArrayList<>();
            positionsDailyBars.add(new PositionsDailyBar(dayFrom));
            if (dayTo != dayFrom) {
                positionsDailyBars.add(new PositionsDailyBar(dayTo));
            }
        }

        // from and to, not just the bars' days, decide which existing chunks count as adjacent and
        // get merged with these bars.
        positionsDataCache.addData(Period.DAILY, from, to, positionsDailyBars);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Cache entry: " + positionsDataCache);
        }
    }

    public void removePositions(long from, long to) {
        // Cuts the days in [from, to] out of the chunks, splitting a chunk that spans the whole
        // range, so a later getPositions reports those days as a gap again.
        positionsDataCache.removeData(Period.DAILY, from, to);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Cache entry: " + positionsDataCache);
        }
    }

    // helper stuff

    private <T extends ITimedData> CacheEntry<T> getEntry(Instrument instrument, Period period, OfferSide side, Filter filter) {
        // Walks the nested maps under the read lock and returns null as soon as a level is
        // missing; the cast is unchecked, so the element type comes from the caller and is not
        // verified here.
        try {
            dataCacheLock.readLock().lock();
            Map<Period, Map<OfferSide, Map<Filter, CacheEntry<?>>>> periodsMap = dataCache.get(instrument);
            if (periodsMap == null) return null;

            Map<OfferSide, Map<Filter, CacheEntry<?>>> sidesMap = periodsMap.get(period);
            if (sidesMap == null) return null;

            Map<Filter, CacheEntry<?>> filtersMap = sidesMap.get(side);
            if (filtersMap == null) return null;

            return (CacheEntry<T>) filtersMap.get(filter);
        } finally {
            dataCacheLock.readLock().unlock();
        }
    }

    /**
     * Descriptor lookup under paDataCacheLock; the cast is unchecked as in the keyed lookup.
     */
    private <T extends ITimedData> CacheEntry<T> getEntry(ITailoredFeedDescriptor<T> feedDescriptor) {
        try {
            paDataCacheLock.readLock().lock();
            return (CacheEntry<T>) paDataCache.get(feedDescriptor);
        } finally {
            paDataCacheLock.readLock().unlock();
        }
    }

    /**
     * Creates missing map levels and the entry under the write lock; an entry another thread
     * created after the caller's getEntry returned is reused rather than replaced.
     */
    private <T extends ITimedData> CacheEntry<T> createEntry(Instrument instrument, Period period, OfferSide side, Filter filter) {
        try {
            dataCacheLock.writeLock().lock();
            Map<Period, Map<OfferSide, Map<Filter, CacheEntry<?>>>> periodsMap = dataCache.get(instrument);
            if (periodsMap == null) {
                periodsMap = new LinkedHashMap<>();
                dataCache.put(instrument, periodsMap);
            }

            Map<OfferSide, Map<Filter, CacheEntry<?>>> sidesMap = periodsMap.get(period);
            if (sidesMap == null) {
                sidesMap = new LinkedHashMap<>();
                periodsMap.put(period, sidesMap);
            }

            Map<Filter, CacheEntry<?>> filtersMap = sidesMap.get(side);
            if (filtersMap == null) {
                filtersMap = new LinkedHashMap<>();
                sidesMap.put(side, filtersMap);
            }

            CacheEntry<T> entry = (CacheEntry<T>) filtersMap.get(filter);
            if (entry == null) {
                entry = new CacheEntry<>(ENTRY_SIZE_LIMIT);
                filtersMap.put(filter, entry);
            }
            return entry;
        } finally {
            dataCacheLock.writeLock().unlock();
        }
    }

    private <T extends ITimedData> CacheEntry<T> createEntry(ITailoredFeedDescriptor<T> feedDescriptor) {
        try {
            paDataCacheLock.writeLock().lock();
            CacheEntry<T> entry = (CacheEntry<T>) paDataCache.get(feedDescriptor);
            if (entry == null) {
                entry = new CacheEntry<>(ENTRY_SIZE_LIMIT);
                paDataCache.put(feedDescriptor, entry);
            }
            return entry;
        } finally {
            paDataCacheLock.writeLock().unlock();
        }
    }

    /**
     * Sums element counts of every bar and aggregation entry. The two maps are read under separate
     * locks and each entry locks itself, so the total is not one atomic snapshot while other
     * threads add data.
     */
    private int getSize() {
        int size = 0;
        try {
            dataCacheLock.readLock().lock();
            for (Map<Period, Map<OfferSide, Map<Filter, CacheEntry<?>>>> periodsMap : dataCache.values()) {
                for (Map<OfferSide, Map<Filter, CacheEntry<?>>> sidesMap : periodsMap.values()) {
                    for (Map<Filter, CacheEntry<?>> filtersMap : sidesMap.values()) {
                        for (CacheEntry<?> entry : filtersMap.values()) {
                            size += entry.getSize();
                        }
                    }
                }
            }
        } finally {
            dataCacheLock.readLock().unlock();
        }
        try {
            paDataCacheLock.readLock().lock();
            for (CacheEntry<?> entry : paDataCache.values()) {
                size += entry.getSize();
            }
        } finally {
            paDataCacheLock.readLock().unlock();
        }
        return size;
    }

    /**
     * Evicts whole entries, dataCache first and paDataCache second, each in map insertion order,
     * until the running total reaches newSize. The total is measured once at the start and reduced
     * by each evicted entry's size rather than recounted.
     */
    private void shrinkToSize(int newSize) {
        int size = getSize();
        try {
            dataCacheLock.writeLock().lock();
            // Nested iterators allow removal during traversal; after a level's loop ends, the
            // enclosing map is removed from its parent when its iterator has nothing left.
            Iterator<Map<Period, Map<OfferSide, Map<Filter, CacheEntry<?>>>>> periodsIter = dataCache.values().iterator();
            while (size > newSize && periodsIter.hasNext()) {
                Map<Period, Map<OfferSide, Map<Filter, CacheEntry<?>>>> periodsMap = periodsIter.next();
                Iterator<Map<OfferSide, Map<Filter, CacheEntry<?>>>> sidesIter = periodsMap.values().iterator();
                while (size > newSize && sidesIter.hasNext()) {
                    Map<OfferSide, Map<Filter, CacheEntry<?>>> sidesMap = sidesIter.next();
                    Iterator<Map<Filter, CacheEntry<?>>> filtersIter = sidesMap.values().iterator();
                    while (size > newSize && filtersIter.hasNext()) {
                        Map<Filter, CacheEntry<?>> filtersMap = filtersIter.next();
                        Iterator<CacheEntry<?>> entriesIter = filtersMap.values().iterator();
                        while (size > newSize && entriesIter.hasNext()) {
                            CacheEntry<?> entry = entriesIter.next();
                            entriesIter.remove();
                            size -= entry.getSize();
                        }
                        if (!entriesIter.hasNext()) {
                            filtersIter.remove();
                        }
                    }
                    if (!filtersIter.hasNext()) {
                        sidesIter.remove();
                    }
                }
                if (!sidesIter.hasNext()) {
                    periodsIter.remove();
                }
            }
        } finally {
            dataCacheLock.writeLock().unlock();
        }
        try {
            paDataCacheLock.writeLock().lock();
            // Aggregation entries are evicted only when removing bar entries left size above
            // newSize.
            Iterator<CacheEntry<?>> entriesIter = paDataCache.values().iterator();
            while (size > newSize && entriesIter.hasNext()) {
                CacheEntry<?> entry = entriesIter.next();
                entriesIter.remove();
                size -= entry.getSize();
            }
        } finally {
            paDataCacheLock.writeLock().unlock();
        }
    }

    /**
     * Returns the percent of a request served from cache: cached amount over cached plus missing.
     * For time-range requests both sides are measured in bars spanned by time; for count requests
     * fragments count elements and each gap counts its before and after fields. For example, 30
     * cached bars and gaps spanning 10 bars give 100 * 30 / 40 = 75.
     */
    private <T extends ITimedData> double calculateUsage(Period period, List<List<T>> data, List<long[]> gaps) {
        long dataSize = 0;
        for (List<T> chunk : data) {
            // The gap shape tells the request kind: a two-element first gap means a time range.
            // With null or no gaps the elements are simply counted.
            if (gaps != null && !gaps.isEmpty() && gaps.get(0).length == 2) {
                dataSize += getBarsCountBetween(period, chunk.get(0), chunk.get(chunk.size() - 1));
            } else {
                dataSize += chunk.size();
            }
        }
        long gapsSize = 0;
        if (gaps != null) {
            for (final long[] gap : gaps) {
                if (gap.length == 2) {
                    gapsSize += getBarsCountBetween(period, gap[0], gap[1]);
                } else {
                    // Four-element gaps hold candle counts directly; the time and extra fields are
                    // not sizes and are left out.
                    gapsSize += gap[0] + gap[2];
                }
            }
        }

        // No missing data means full usage, which also avoids dividing by zero when both sizes are
        // zero.
        double usage = 100;
        if (gapsSize != 0) {
            usage *= (double) dataSize / (dataSize + gapsSize);
        }
        // Incremental mean: an average of 50 over 3 requests plus a new usage of 90 gives (150 +
        // 90) / 4 = 60, and requestsNumber becomes 4.
        avgUsage = (avgUsage * requestsNumber + usage) / ++requestsNumber;

        return usage;
    }

    /**
     * Spans from the first element's start to the last element's end, so an aggregation bar
     * contributes its whole duration.
     */
    private static <T extends ITimedData> long getBarsCountBetween(Period period, T elemFrom, T elemTo) {
        long from = getBarStartTime(elemFrom);
        long to = getBarEndTime(elemTo);
        return getBarsCountBetween(period, from, to);
    }

    /**
     * For ticks and aggregation bars (tick-based or null period) times are counted inclusively in
     * milliseconds, so 1000..1004 gives 5; candle periods count candles through DataCacheUtils.
     */
    private static long getBarsCountBetween(Period period, long from, long to) {
        final long count;
        if (period == null || period.isTickBasedPeriod()) {
            count = to - from + 1;
        } else {
            count = DataCacheUtils.getCandlesCountBetweenFast(period, from, to);
        }
        return count;
    }

    /**
     * Aggregation bars cover [getTime, getEndTime], while any other element is a single point at
     * getTime; the start and end helpers differ only for aggregation bars.
     */
    private static <T extends ITimedData> long getBarStartTime(T elem) {
        final long time;
        if (elem instanceof IPriceAggregationBar) {
            time = ((IPriceAggregationBar) elem).getTime();
        } else {
            time = elem.getTime();
        }
        return time;
    }

    private static <T extends ITimedData> long getBarEndTime(T elem) {
        final long time;
        if (elem instanceof IPriceAggregationBar) {
            time = ((IPriceAggregationBar) elem).getEndTime();
        } else {
            time = elem.getTime();
        }
        return time;
    }

    /**
     * Slot right after an element, measured from its end time; a tick at 1000 gives 1001, and an
     * aggregation bar ending at 2000 gives 2001.
     */
    private static <T extends ITimedData> long getNextBarTime(Period period, T elem) {
        long time = getBarEndTime(elem);
        return getNextBarTime(period, time);
    }

    /**
     * Candle periods move to the next candle start via DataCacheUtils; everything else steps 1 ms.
     */
    private static long getNextBarTime(Period period, long time) {
        long nextTime;
        if (period == null || period.isTickBasedPeriod()) {
            nextTime = time + 1;
        } else {
            nextTime = DataCacheUtils.getNextCandleStartFast(period, time);
        }
        return nextTime;
    }

    /**
     * Slot right before an element, measured from its start time.
     */
    private static <T extends ITimedData> long getPrevBarTime(Period period, T elem) {
        long time = getBarStartTime(elem);
        return getPrevBarTime(period, time);
    }

    private static long getPrevBarTime(Period period, long time) {
        long prevTime;
        if (period == null || period.isTickBasedPeriod()) {
            prevTime = time - 1;
        } else {
            prevTime = DataCacheUtils.getPreviousCandleStartFast(period, time);
        }
        return prevTime;
    }

    /**
     * Marker for placeholder elements. getData leaves a trailing placeholder out of results and
     * stops when a cut would start on one, and addData replaces it or drops it when real data
     * reaches or passes that point.
     */
    private interface DummyData {
    }

    /**
     * Placeholder candle with zero prices and volume; only its time carries information.
     */
    public static class DummyBar implements IBar, DummyData {
        private final long time;

        public DummyBar(long time) {
            this.time = time;
        }

        @Override
        public double getOpen() {
            return 0;
        }

        @Override
        public double getClose() {
            return 0;
        }

        @Override
        public double getLow() {
            return 0;
        }

        @Override
        public double getHigh() {
            return 0;
        }

        @Override
        public double getVolume() {
            return 0;
        }

        @Override
        public long getTime() {
            return time;
        }
    }

    /**
     * Placeholder aggregation bar carrying a start and end time, so the time helpers measure it
     * like a real aggregation bar.
     */
    public static class DummyPABar extends DummyBar implements IPriceAggregationBar {
        private final long endTime;

        public DummyPABar(long startTime, long endTime) {
            super(startTime);
            this.endTime = endTime;
        }

        @Override
        public long getEndTime() {
            return endTime;
        }

        public long getFormedElementsCount() {
            return 0;
        }
    }

    /**
     * Typed placeholders for range, point-and-figure, tick and kagi bars let a placeholder sit in
     * an entry of that bar type; their extra methods return zero, false or null.
     */
    public static class DummyRangeBar extends DummyPABar implements IRangeBar {
        public DummyRangeBar(long startTime, long endTime) {
            super(startTime, endTime);
        }
    }

    public static class DummyPointAndFigure extends DummyPABar implements IPointAndFigure {
        public DummyPointAndFigure(long startTime, long endTime) {
            super(startTime, endTime);
        }

        @Override
        public Boolean isRising() {
            return false;
        }
    }

    public static class DummyTickBar extends DummyPABar implements ITickBar {
        public DummyTickBar(long startTime, long endTime) {
            super(startTime, endTime);
        }
    }

    public static class DummyKagi extends DummyPABar implements IKagi {
        public DummyKagi(long startTime, long endTime) {
            super(startTime, endTime);
        }

        @Override
        public Boolean isRising() {
            return false;
        }

        public double getTurnaroundPrice() {
            return 0;
        }

        public double[] getYangSpan() {
            return null;
        }

        public double[] getYinSpan() {
            return null;
        }

        public boolean isYin(double price) {
            return false;
        }

        public boolean isYang(double price) {
            return false;
        }
    }

    /**
     * One day's positions stored as a single timed element, so the generic chunk logic can cache
     * positions by day.
     */
    private static class PositionsDailyBar implements ITimedData {
        private final long time;
        private final List<IReportPosition> positions;

        /**
         * Marks a day with no positions so the day still occupies a slot in a chunk.
         */
        public PositionsDailyBar(long time) {
            this.time = time;
            this.positions = Collections.emptyList();
        }

        /**
         * Copies the list and wraps it unmodifiable, so later changes to the caller's list do not
         * reach the cache.
         */
        public PositionsDailyBar(long time, List<IReportPosition> positions) {
            this.time = time;
            this.positions = Collections.unmodifiableList(new ArrayList<>(positions));
        }

        @Override
        public long getTime() {
            return time;
        }

        public List<IReportPosition> getPositions() {
            return positions;
        }
    }

    /**
     * Holds one key's data as a list of chunks ordered by time, each a run of time-ordered
     * elements treated as complete between its first and last element; time between chunks is
     * unknown. Public methods take chunksLock and delegate to the matching Locked method.
     */
    private static class CacheEntry<T extends ITimedData> {
        private final int entrySizeLimit;
        private final List<List<T>> chunks = new LinkedList<>();
        private final ReadWriteLock chunksLock = new ReentrantReadWriteLock(true);

        /**
         * Largest number of elements one get or add needed, counted from the request's start to
         * the end of the cache and capped at entrySizeLimit; shrinkToSize cuts down to this many,
         * dropping the earliest elements first.
         */
        private int maxUsedElementsNumber = 0;

        public CacheEntry(int entrySizeLimit) {
            this.entrySizeLimit = entrySizeLimit;
        }

        public List<List<T>> getData(Period period, long from, long to, List<long[]> gaps) {
            try {
                chunksLock.readLock().lock();
                return getDataLocked(period, from, to, gaps);
            } finally {
                chunksLock.readLock().unlock();
            }
        }

        /**
         * Starts with the whole request as one gap and narrows it chunk by chunk: each overlapping
         * chunk adds a copied fragment, and the last gap is trimmed, split or dropped to match.
         * With tick times, chunks [10..20] and [30..40] and a request 15..35, the first chunk
         * yields 15..20 and the gap becomes {21, 35}; the second yields 30..35 and the gap is cut
         * to {21, 29}.
         */
        private List<List<T>> getDataLocked(Period period, long from, long to, List<long[]> gaps) {
            // Usage starts from all elements and subtracts those lying before from, leaving the
            // elements from the request start to the end of the cache.
            int usedElementsNumber = getSize();

            List<List<T>> data = new ArrayList<>();
            if (gaps != null) {
                gaps.add(new long[]{from, to});
            }
            for (List<T> chunk : chunks) {
                long chunkStart = getBarStartTime(chunk.get(0));
                long chunkEnd = getBarEndTime(chunk.get(chunk.size() - 1));

                if (chunkEnd < from) {
                    usedElementsNumber -= chunk.size();
                    // do nothing, continue looking for data
                } else if (chunkStart > to) {
                    // data has not been fully loaded - break
                    break;
                } else {
                    int si, ei;
                    // A chunk starting inside the request is cut from index 0; otherwise the
                    // binary search finds the element containing from, or the first one after it.
                    if (chunkStart >= from) {
                        si = 0;
                    } else {
                        si = findStartIndex(chunk, from, 0, chunk.size() - 1);
                        // Landing on a placeholder means from falls where no real data is cached,
                        // so the scan stops and the current last gap is left as it is.
                        if (chunk.get(si) instanceof DummyData) {
                            // data has not been fully loaded - break
                            break;
                        }
                        usedElementsNumber -= si;
                    }
                    // When the chunk ends inside the request the fragment runs to its end, leaving
                    // out a trailing placeholder; otherwise it stops at the last element starting
                    // at or before to.
                    if (chunkEnd <= to) {
                        ei = chunk.size() - 1;
                        if (chunk.get(ei) instanceof DummyData) {
                            --ei;
                        }

                    } else {
                        ei = findEndIndex(chunk, to, si, chunk.size() - 1);
                    }

                    // cut out the fragment
                    data.add(new ArrayList<>(chunk.subList(si, ei + 1)));

                    // do not calculate gaps if not needed
                    if (gaps == null) continue;

                    // adjust the last gap to the cut out fragment
                    long[] lastGap = gaps.get(gaps.size() - 1);
                    // The fragment starts after the gap start, so the time before it is still
                    // missing. With si equal to 0 the gap is cut to end just before the fragment;
                    // with si above 0 the chunk already covers the gap start, so the gap is
                    // dropped.
                    if (getBarStartTime(chunk.get(si)) > lastGap[0]) {
                        long gapEnd = lastGap[1];
                        if (si > 0) {
                            gaps.remove(gaps.size() - 1);
                        } else {
                            lastGap[1] = getPrevBarTime(period, chunk.get(si));
                        }

                        // the fragment reaches the chunk end before the gap end - the rest is a new gap
                        if (getBarEndTime(chunk.get(ei)) < gapEnd
                                && (ei == chunk.size() - 1 || ei == chunk.size() - 2 && chunk.get(ei + 1) instanceof DummyData)) {
                            // A fragment that reached the chunk's real end before the old gap end
                            // leaves missing data after it; a fragment cut at to inside the chunk
                            // does not. In the example the second chunk runs past 35, so no
                            // trailing gap is added.
                            long gapStart = getNextBarTime(period, chunk.get(ei));
                            gaps.add(new long[]{gapStart, gapEnd});
                        }

                    } else if (getBarEndTime(chunk.get(ei)) < lastGap[1]
                            && (ei == chunk.size() - 1 || ei == chunk.size() - 2 && chunk.get(ei + 1) instanceof DummyData)) {
                        // the fragment covers the beginning of the gap, keep the rest of it
                        lastGap[0] = getNextBarTime(period, chunk.get(ei));

                    } else {
                        // the gap is filled, remove the gap from processing
                        gaps.remove(gaps.size() - 1);
                    }
                    // if all the gaps were filled completely, no additional processing required
                    if (gaps.isEmpty()) {
                        break;
                    }
                }
            }

            // The cap keeps one wide request from raising the entry's retained size above
            // entrySizeLimit; maxUsedElementsNumber only grows here.
            if (usedElementsNumber > entrySizeLimit) {
                usedElementsNumber = entrySizeLimit;
            }
            if (maxUsedElementsNumber < usedElementsNumber) {
                maxUsedElementsNumber = usedElementsNumber;
            }
            return data;
        }

        public List<List<T>> getData(Period period, int numberOfCandlesBefore, long time, int numberOfCandlesAfter, List<long[]> gaps) {
            try {
                chunksLock.readLock().lock();
                return getDataLocked(period, numberOfCandlesBefore, time, numberOfCandlesAfter, gaps);
            } finally {
                chunksLock.readLock().unlock();
            }
        }

        /**
         * Serves a count request around time from the first chunk examined. mi is the index of
         * time's element, with size meaning just after the chunk and -1 just before it. The
         * fragment runs from numberOfCandlesBefore - 1 elements before mi to numberOfCandlesAfter
         * after it; time's element counts as a before candle, or as the first after candle when
         * none are wanted before. Shortfalls on either side become four-element gaps.
         */
        private List<List<T>> getDataLocked(Period period, int numberOfCandlesBefore, long time, int numberOfCandlesAfter, List<long[]> gaps) {
            // gapStart is the slot after time and gapEnd the slot before it, so here gapStart >
            // gapEnd; a chunk ending at gapEnd or starting at gapStart borders time without
            // containing it.
            long gapStart = getNextBarTime(period, time);
            long gapEnd = getPrevBarTime(period, time);
            // True only for candle periods; ticks and aggregation bars skip the bordering-chunk
            // allowances below.
            boolean isTABars = period != null && !period.isTickBasedPeriod();

            int usedElementsNumber = getSize();

            List<List<T>> data = new ArrayList<>();
            for (List<T> chunk : chunks) {
                long chunkStart = getBarStartTime(chunk.get(0));
                long chunkEnd = getBarEndTime(chunk.get(chunk.size() - 1));

                // A chunk ending before time's previous slot holds none of the request. One ending
                // exactly on it is still usable for candles when at least two candles before are
                // wanted, since the request then reaches back into it.
                if (chunkEnd < gapEnd
                        || (chunkEnd == gapEnd
                            && (numberOfCandlesBefore <= 1 || !isTABars))) {
                    usedElementsNumber -= chunk.size();
                    // do nothing, continue looking for data
                } else if (chunkStart <= gapStart
                        && !(chunkStart == gapStart
                                && (numberOfCandlesAfter <= (numberOfCandlesBefore > 0 ? 0 : 1) || !isTABars))) {
                    // found a part with required data
                    // position the middle index (requested time)
                    int mi;
                    // The chunk ends right before time, so time's element would be at index size,
                    // one past the end.
                    if (chunkEnd == gapEnd) {
                        mi = chunk.size();

                    } else if (chunkStart == gapStart) {
                        // The chunk starts right after time, so time's element would be at index
                        // -1.
                        mi = -1;
                    } else {
                        // Otherwise time must fall inside an element; if the search lands between
                        // elements nothing is cut, and the check after the loop reports the whole
                        // request when no other gap was added.
                        mi = findStartIndex(chunk, time, 0, chunk.size() - 1);
                        if (getBarStartTime(chunk.get(mi)) > time || time > getBarEndTime(chunk.get(mi))) {
                            break;
                        }
                    }

                    // for time aggregated bars count the bar right before the time and a trailing dummy bar
                    int extraBefore = 0;
                    // Candles get extra reach backwards: one when time's own candle lies just past
                    // the chunk, and one when mi is at or past a trailing placeholder, since
                    // neither position holds a real candle.
                    if (isTABars) {
                        extraBefore = (chunkEnd == gapEnd ? 1 : 0) +
                                (mi >= chunk.size() - 1 && chunk.get(chunk.size() - 1) instanceof DummyData ? 1 : 0);
                    }

                    // calculate the start cut out index
                    int si = mi - (numberOfCandlesBefore > 0 ? numberOfCandlesBefore - 1 : 0) - extraBefore;
                    // A negative start means the chunk lacks -si earlier candles; the gap asks for
                    // -si + 1 candles ending at chunkStart, counting chunkStart itself. With
                    // before=5, mi=2 and extraBefore 0, si = -2 and the gap is {3, chunkStart, 0,
                    // 0}.
                    if (si < 0) {
                        if (gaps != null) {
                            gaps.add(new long[]{-si + 1, chunkStart, 0, 0});
                        }
                        si = 0;
                    }
                    // A placeholder at the start index holds no real candle, so the scan stops
                    // without a fragment.
                    if (chunk.get(si) instanceof DummyData) {
                        break;
                    }

                    // calculate the end cut out index
                    int ei = mi + numberOfCandlesAfter - (numberOfCandlesBefore > 0 ? 0 : 1);
                    // Past the chunk end: when time lies just after the chunk the gap counts from
                    // time itself; otherwise it asks for one candle ending at chunkEnd plus the
                    // missing ones. With 10 elements and ei = 12 that is {1, chunkEnd, 3,
                    // extraBefore}, covering indices 10 to 12.
                    if (ei > chunk.size() - 1) {
                        if (gaps != null) {
                            if (chunkEnd == gapEnd) {
                                gaps.add(new long[]{extraBefore > 0 ? extraBefore : 1, time, ei - chunk.size(), extraBefore});
                            } else {
                                gaps.add(new long[]{1, chunkEnd, ei - chunk.size() + 1, extraBefore});
                            }
                        }
                        // The cut end is then clamped to the last real element, stepping over a
                        // trailing placeholder.
                        ei = chunk.size() - 1 - (chunk.get(chunk.size() - 1) instanceof DummyData ? 1 : 0);
                    } else if (ei == chunk.size() - 1 && chunk.get(chunk.size() - 1) instanceof DummyData) {
                        if (gaps != null) {
                            // The request ends exactly on the trailing placeholder, so its candle
                            // is reported as a one-candle gap ending at chunkEnd and left out of
                            // the fragment.
                            gaps.add(new long[]{1, chunkEnd, 0, extraBefore});
                        }
                        --ei;
                    }

                    // Elements before the fragment start do not count toward this request's usage.
                    usedElementsNumber -= si;

                    // cut out the fragment
                    data.add(new ArrayList<>(chunk.subList(si, ei + 1)));
                }
                // stop looking for data since either there is no new or all remaining data have been loaded
                break;
            }


            if (usedElementsNumber > entrySizeLimit) {
                usedElementsNumber = entrySizeLimit;
            }
            if (maxUsedElementsNumber < usedElementsNumber) {
                maxUsedElementsNumber = usedElementsNumber;
            }

            // When nothing was found and no partial gap was recorded, the whole request is
            // reported, in the same form used for a missing entry.
            if (gaps != null && gaps.isEmpty() && data.isEmpty()) {
                gaps.add(new long[]{numberOfCandlesBefore, time, numberOfCandlesAfter, 0});
            }

            return data;
        }

        /**
         * Binary search returning the element whose [start, end] contains time, else the first
         * element after time; times 10, 20, 30 with time 25 give 2. A time past every element
         * gives ei + 1.
         */
        private int findStartIndex(List<T> data, long time, int si, int ei) {
            int low = si, high = ei;
            while (low <= high) {
                int mid = (low + high) >>> 1;
                if (getBarEndTime(data.get(mid)) < time) {
                    low = mid + 1;
                } else if (getBarStartTime(data.get(mid)) > time) {
                    high = mid - 1;
                } else {
                    return mid;
                }
            }
            return low;
        }

        /**
         * Same search, but a miss returns the last element before time; times 10, 20, 30 with time
         * 25 give 1, and a time before every element gives si - 1.
         */
        private int findEndIndex(List<T> data, long time, int si, int ei) {
            int low = si, high = ei;
            while (low <= high) {
                int mid = (low + high) >>> 1;
                if (getBarEndTime(data.get(mid)) < time) {
                    low = mid + 1;
                } else if (getBarStartTime(data.get(mid)) > time) {
                    high = mid - 1;
                } else {
                    return mid;
                }
            }
            return high;
        }

        /**
         * Writes under the exclusive lock; the getSize calls inside take the read lock, which
         * ReentrantReadWriteLock lets the write-lock holder acquire.
         */
        public void addData(Period period, long from, long to, List<T> data) {
            try {
                chunksLock.writeLock().lock();
                addDataLocked(period, from, to, data);
            } finally {
                chunksLock.writeLock().unlock();
            }
        }

        /**
         * Merges time-ordered data spanning [from, to] into the chunks. The range counts as fully
         * loaded, so chunks ending right before from or starting right after to are joined with
         * the new elements, and elements already held by a chunk are skipped. With tick chunks
         * [10..20] and [26..30], adding 21..25 for from=21, to=25 appends them to the first chunk
         * and absorbs the second, leaving one chunk 10..30.
         */
        private void addDataLocked(Period period, long from, long to, List<T> data) {
            // Bounds of the adjacency test: the slots just outside [from, to], widened to the
            // data's own extent when it reaches beyond either end.
            long gapStart = getNextBarTime(period, to);
            long gapEnd = getPrevBarTime(period, from);

            if (!data.isEmpty()) {
                gapStart = Math.max(getNextBarTime(period, data.get(data.size() - 1)), gapStart);
                gapEnd = Math.min(getPrevBarTime(period, data.get(0)), gapEnd);
            }

            ListIterator<T> dataIter = data.listIterator();
            ListIterator<List<T>> chunksIter = chunks.listIterator();

            int usedElementsNumber = getSize();

            while (chunksIter.hasNext()) {
                List<T> chunk = chunksIter.next();
                long chunkStart = getBarStartTime(chunk.get(0));
                long chunkEnd = getBarEndTime(chunk.get(chunk.size() - 1));

                // Chunks wholly before the range are skipped; one ending right before from on a
                // placeholder is not joined, because its end is incomplete.
                if (chunkEnd < gapEnd || (chunkEnd == gapEnd && chunk.get(chunk.size() - 1) instanceof DummyData)) {
                    usedElementsNumber -= chunk.size();
                    // skip, store data to later chunks
                    continue;
                } else if (chunkStart > gapStart || (chunkStart == gapStart && (!data.isEmpty() && data.get(data.size() - 1) instanceof DummyData))) {
                    // place data before the chunk
                    chunksIter.previous();
                    // The new data belongs before this chunk; stepping back lets the add after the
                    // loop insert it in front. New data ending in a placeholder is not joined to a
                    // chunk that starts right after it.
                    break;
                }

                // there is an intersection

                T elem = dataIter.hasNext() ? dataIter.next() : null;

                // new data starts before the chunk - prepend it
                if (elem != null && getBarStartTime(elem) < chunkStart) {
                    // Elements earlier than the chunk start a new chunk followed by the old
                    // chunk's elements; gapEnd tracks the last prepended element so the overlap
                    // handling below continues from there.
                    List<T> newChunk = new ArrayList<>();
                    while (elem != null && getBarStartTime(elem) < chunkStart) {
                        newChunk.add(elem);
                        gapEnd = getBarEndTime(elem);
                        ++usedElementsNumber;
                        elem = dataIter.hasNext() ? dataIter.next() : null;
                    }
                    newChunk.addAll(chunk);
                    chunksIter.remove();
                    chunksIter.add(newChunk);

                    chunk = newChunk;
                    chunkStart = getBarStartTime(chunk.get(0));

                    // All data fit before the chunk, so nothing remains to merge.
                    if (elem == null) break;

                } else if (chunkEnd == gapEnd) {
                    // chunk ends right before the added range -- remove it from the expected elements number
                    usedElementsNumber -= chunk.size();
                } else if (chunkEnd > gapEnd) {
                    // exclude elements prior to gapEnd
                    int ei = findEndIndex(chunk, gapEnd, 0, chunk.size() - 1);
                    // Elements up to and including gapEnd lie before the added range and do not
                    // count as used; a tick chunk 10..20 with gapEnd 14 drops 5 from the count.
                    usedElementsNumber -= ei + 1;
                }

                if (chunkEnd > gapEnd) {
                    // skip data already covered by the chunk, replacing its trailing dummy element
                    while (elem != null && getBarEndTime(elem) <= chunkEnd) {
                        // An incoming real element ending on the chunk's last time replaces a
                        // placeholder there, turning the chunk end into real data.
                        if (getBarEndTime(elem) == chunkEnd
                                && chunk.get(chunk.size() - 1) instanceof DummyData
                                && !(elem instanceof DummyData)) {
                            chunk.set(chunk.size() - 1, elem);
                        }
                        elem = dataIter.hasNext() ? dataIter.next() : null;
                    }
                    // Data ran out inside the chunk; if it continues past the chunk, a trailing
                    // placeholder is dropped because real elements will follow it.
                    if (elem == null) {
                        break;
                    } else if (chunk.get(chunk.size() - 1) instanceof DummyData) {
                        chunk.remove(chunk.size() - 1);
                    }
                }

                // Peeks at the following chunk; it is joined only if it starts by the slot right
                // after the range, otherwise the iterator steps back and only the current chunk
                // grows.
                List<T> nextChunk = chunksIter.hasNext() ? chunksIter.next() : null;
                long nextChunkStart = nextChunk != null ? getBarStartTime(nextChunk.get(0)) : Long.MAX_VALUE;
                long nextChunkEnd = nextChunk != null ? getBarEndTime(nextChunk.get(nextChunk.size() - 1)) : Long.MIN_VALUE;
                if (nextChunk != null && (nextChunkStart > gapStart || nextChunkStart == gapStart && (!data.isEmpty() && data.get(data.size() - 1) instanceof DummyData))) {
                    chunksIter.previous();
                    nextChunk = null;
                    nextChunkStart = Long.MAX_VALUE;
                    nextChunkEnd = Long.MIN_VALUE;
                }

                // Elements before the next chunk's start extend the current chunk; without a next
                // chunk every remaining element lands here.
                while (elem != null && getBarStartTime(elem) < nextChunkStart) {
                    chunk.add(elem);
                    ++usedElementsNumber;
                    elem = dataIter.hasNext() ? dataIter.next() : null;
                }

                // Elements already inside the next chunk are skipped, then its elements are
                // appended and the chunk itself is removed, closing the space between the two.
                if (nextChunk != null) {
                    while (elem != null && getBarEndTime(elem) <= nextChunkEnd) {
                        elem = dataIter.hasNext() ? dataIter.next() : null;
                    }

                    chunk.addAll(nextChunk);
                    chunksIter.remove();
                }

                // The merged chunk's end becomes the new lower bound for any data still left.
                gapEnd = getBarEndTime(chunk.get(chunk.size() - 1));

                // Steps back so the merged chunk is examined again with the remaining elements;
                // the element read ahead is pushed back to dataIter for that pass.
                chunksIter.previous();

                if (elem == null) break;

                dataIter.previous();
            }

            // if there are some data remaining after the last chunk
            if (dataIter.hasNext()) {
                // When data remains unread, the whole data list becomes a new chunk at the
                // iterator's position; an earlier step-back before a break places it in front of
                // the following chunk.
                List<T> newChunk = new ArrayList<>();
                newChunk.addAll(data);
                chunksIter.add(newChunk);
                usedElementsNumber += newChunk.size();
            }
            // if over-sized shrink, based on the maximum used elements number
            if (usedElementsNumber > entrySizeLimit) {
                // Same cap as in getData, after which the usage peak is raised if needed.
                usedElementsNumber = entrySizeLimit;
            }
            if (maxUsedElementsNumber < usedElementsNumber) {
                maxUsedElementsNumber = usedElementsNumber;
            }

            int size = getSize();
            // Trims to the usage peak once the entry holds 1.5 times that many elements; a peak of
            // 2000 triggers at 3000 elements and drops the earliest 1000.
            if (size >= MAX_OVERLOAD_FACTOR * maxUsedElementsNumber) {
                shrinkToSize(maxUsedElementsNumber);
            }
        }

        public void removeData(Period period, long from, long to) {
            try {
                chunksLock.writeLock().lock();
                removeDataLocked(period, from, to);
            } finally {
                chunksLock.writeLock().unlock();
            }
        }

        /**
         * Removes [from, to] using the same outside slots as addData: chunks inside the range are
         * dropped whole, a chunk spanning both ends is split in two, and partly overlapping chunks
         * lose their head or tail; chunks left empty are removed.
         */
        private void removeDataLocked(Period period, long from, long to) {
            long gapStart = getNextBarTime(period, to);
            long gapEnd = getPrevBarTime(period, from);
            int si, ei;
            ListIterator<List<T>> chunksIter = chunks.listIterator();
            while (chunksIter.hasNext()) {
                List<T> chunk = chunksIter.next();
                long chunkStart = getBarStartTime(chunk.get(0));
                long chunkEnd = getBarEndTime(chunk.get(chunk.size() - 1));

                if (chunkEnd <= gapEnd) {
                    // chunk ends before the removed range, skip it
                } else if (chunkStart >= gapStart) {
                    // chunk starts after the removed range, nothing more to remove
                    break;
                } else {
                    // there is an intersection
                    if (chunkStart > gapEnd && chunkEnd < gapStart) {
                        // remove the whole chunk
                        chunksIter.remove();
                    } else if (chunkStart <= gapEnd && chunkEnd >= gapStart) {
                        // remove the data part keeping the data on the sides
                        si = findStartIndex(chunk, from, 0, chunk.size() - 1);
                        // si is the first element containing or following from and ei the last
                        // containing or preceding to; everything past ei moves to a new chunk so
                        // the two sides stay separate.
                        ei = findEndIndex(chunk, to, 0, chunk.size() - 1);

                        // store elements after the end of the deleted range to a new chunk
                        List<T> newChunk = new ArrayList<>();
                        // Elements are taken from the back and inserted at the front, keeping the
                        // new chunk in time order.
                        for (int i = chunk.size() - 1; i > ei; --i) {
                            T elem = chunk.remove(i);
                            newChunk.add(0, elem);
                        }
                        // remove the elements within the deleted range [si; ei]
                        for (int i = ei; i >= si; --i) {
                            // Removing from the highest index down keeps the remaining indices
                            // valid.
                            chunk.remove(i);
                        }

                        // if the first part of the chunk cut out completely, remove the empty chunk
                        if (chunk.isEmpty()) {
                            chunksIter.remove();
                        }
                        // if there is some data after the deleted range, add it as the next chunk
                        if (!newChunk.isEmpty()) {
                            // ListIterator.add places the tail right after the head, or in its
                            // place when the head was removed, so chunk order stays by time.
                            chunksIter.add(newChunk);
                        }
                    } else if (chunkStart <= gapEnd) {
                        // remove the tail of the chunk [si; size)
                        si = findStartIndex(chunk, from, 0, chunk.size() - 1);
                        // Drops everything from the first element containing or following from to
                        // the chunk end.
                        for (int i = chunk.size() - 1; i >= si; --i) {
                            chunk.remove(i);
                        }

                        if (chunk.isEmpty()) {
                            chunksIter.remove();
                        }
                    } else {
                        // remove the beginning of the chunk [0; ei]
                        ei = findEndIndex(chunk, to, 0, chunk.size() - 1);
                        // Drops everything up to the last element containing or preceding to.
                        for (int i = ei; i >= 0; --i) {
                            chunk.remove(i);
                        }

                        if (chunk.isEmpty()) {
                            chunksIter.remove();
                        }
                    }
                }
            }
            int size = getSize();
            // The usage peak is lowered to what is left, so the next shrink threshold is measured
            // against the remaining elements.
            if (maxUsedElementsNumber > size) {
                maxUsedElementsNumber = size;
            }
        }

        /**
         * Counts elements across chunks, placeholders included; it is called from outside and from
         * the Locked methods, relying on the read lock being reentrant for a thread that already
         * holds the read or write lock.
         */
        public int getSize() {
            try {
                chunksLock.readLock().lock();
                int size = 0;
                for (List<T> chunk : chunks) {
                    size += chunk.size();
                }
                return size;
            } finally {
                chunksLock.readLock().unlock();
            }
        }

        /**
         * Keeps the latest newSize elements by cutting from the earliest chunks; it takes no lock
         * and is called from addDataLocked under the write lock. With chunks of 400 and 900 and
         * newSize 1000, the first keeps its last 100 and the second stays whole.
         */
        private void shrinkToSize(int newSize) {
            int size = getSize();
            ListIterator<List<T>> chunksIter = chunks.listIterator();
            while (size > newSize && chunksIter.hasNext()) {
                List<T> chunk = chunksIter.next();
                int extra = size - newSize;
                // if chunk has elements more than elements to be removed (dummy bar could remain)
                if (chunk.size() > extra && !(chunk.size() == extra + 1 && chunk.get(chunk.size() - 1) instanceof DummyData)) {
                    // A partial cut copies the kept tail into a new list; if only a trailing
                    // placeholder would remain, the whole chunk is removed instead, so the cut
                    // does not leave a chunk holding nothing but a placeholder.
                    List<T> newChunk = new ArrayList<>();
                    newChunk.addAll(chunk.subList(extra, chunk.size()));
                    chunksIter.remove();
                    chunksIter.add(newChunk);
                    size -= extra;
                } else {
                    chunksIter.remove();
                    size -= chunk.size();
                }
            }
        }

        /**
         * Debug form: "(used peak, total size)" followed by each chunk's start and end times, with
         * "*" marking a chunk that ends in a placeholder.
         */
        @Override
        public String toString() {
            try {
                chunksLock.readLock().lock();
                StringBuilder str = new StringBuilder();
                int size = getSize();
                str.append("(used ");
                str.append(maxUsedElementsNumber);
                str.append(", total ");
                str.append(size);
                str.append(")");
                str.append(" [");
                for (List<T> chunk : chunks) {
                    long chunkStart = getBarStartTime(chunk.get(0));
                    long chunkEnd = getBarEndTime(chunk.get(chunk.size() - 1));
                    str.append(DateUtils.format(chunkStart));
                    str.append(" - ");
                    str.append(DateUtils.format(chunkEnd));
                    if (chunk.get(chunk.size() - 1) instanceof DummyData) {
                        str.append("*");
                    }
                    str.append(", ");
                }
                if (!chunks.isEmpty()) {
                    str.delete(str.length() - 2, str.length());
                }
                str.append("]");
                return str.toString();
            } finally {
                chunksLock.readLock().unlock();
            }
        }
    }
}
