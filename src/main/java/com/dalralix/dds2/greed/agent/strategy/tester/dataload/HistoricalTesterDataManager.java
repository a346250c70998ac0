/*
 * Feeds a historical strategy test with market data in time order. It loads the data hour by hour
 * from a feed data provider through per-feed creators. Creators are grouped by instrument and
 * deduplicated by feed descriptor. Each load is a DataLoadingTask run on a bounded thread pool,
 * and equal tasks are merged so one load fills several creators. Callers fetch through
 * peekNextDataItem or pollNextDataItem, which drain every creator into one sorted ready list, pair
 * the ASK and BID bars of basic periods, and schedule the next hour ahead. Creators added during a
 * run are first caught up over the hours already scheduled, and only then is anything returned.
 * The dataCreators map doubles as the lock around the creator lists and chunk scheduling.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.DataType;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.ICurvesProtocolHandler;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.listener.LoadingProgressListenerImpl;
import com.dalralix.charts.utils.map.ITwoKeyMap;
import com.dalralix.charts.utils.map.TwoKeyMap;
import com.dalralix.dds2.greed.agent.strategy.tester.data.AbstractHistoricalTesterDataItem;
import com.dalralix.dds2.greed.agent.strategy.tester.data.HistoricalTesterDataItemPair;
import com.dalralix.dds2.greed.agent.strategy.tester.data.HistoricalTesterDataList;
import com.dalralix.dds2.greed.agent.strategy.tester.data.HistoricalTesterSingleDataItem;
import com.dalralix.dds2.greed.agent.strategy.tester.util.HistoricalTesterUtils;
import com.dalralix.dds2.greed.util.threads.NamedThreadFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Works over a fixed from–to window given at construction. createAndAddDefaultDataLoaders rejects
 * any range outside it, and chunk ends are clamped to its end.
 */
public class HistoricalTesterDataManager implements IHistoricalTesterDataManager {

    protected static final Logger LOGGER = LoggerFactory.getLogger(HistoricalTesterDataManager.class);

    /**
     * Upper bound on the loading pool size, however many instruments are tested.
     */
    private static final int MAX_LOADING_THREADS_COUNT = 10;

    /**
     * Bounds of the test window in milliseconds. Catch-up loads are only scheduled when they start
     * at or after from and end at or before to.
     */
    private final long from;
    private final long to;
    /**
     * Start of the next full-chunk load. It only moves forward, to chunkEnd + 1 in loadNextChunk.
     * Catch-up loads for new creators end at nextChunkPointer - 1, just before it.
     */
    private long nextChunkPointer;
    /**
     * One hour in milliseconds. With the pointer at 09:00:00.000 the chunk ends at 09:59:59.999
     * and the pointer moves to 10:00:00.000.
     */
    private final long chunkLength;

    private final IFeedDataProvider feedDataProvider;
    /**
     * Instruments the test starts with. They size the thread pool and decide which creators count
     * as default and so cannot be removed.
     */
    private final Set<Instrument> initialInstruments;
    /**
     * Polled between nearly every step. When its stopJob returns true, fetching returns null and
     * the pool is shut down. Running loads also see it through their own listener.
     */
    private final ILoadingProgressListener globalProgressListener;
    /**
     * Passed to candle and tailored-bar creators and used for tick loads. When its period is not
     * null, candle creators may not start before that period's first candle.
     */
    private final ICustomTicksLoadingDescriptor customTicksLoadingDescriptor;

    /**
     * Creators grouped by instrument; the map itself is the monitor that guards these lists and
     * chunk scheduling. Each list holds at most one creator per feed descriptor, because
     * addDataCreator checks equality before adding.
     */
    private final Map<Instrument, List<IHTFlowDataCreator<ITimedData>>> dataCreators = new HashMap<Instrument, List<IHTFlowDataCreator<ITimedData>>>();
    /**
     * Keys and values are the same period objects. The map is built once in the constructor and
     * only read afterwards.
     */
    private final Map<Period, Period> OLD_BASIC_PERIODS; // fast lookup for old basic periods
    
    /**
     * Half-complete ASK/BID bar pairs of basic periods, keyed by an instrument-period hash and the
     * bar time. An entry lives only until the other side's bar with the same time arrives.
     */
    private final ITwoKeyMap<Long, Long, HistoricalTesterDataItemPair> oldPeriodsCandlesPairsMap =
        new TwoKeyMap<Long, Long, HistoricalTesterDataItemPair>();
    
    
    /**
     * Items drained from creators but not yet handed out. processDataToList sorts it before any
     * item is taken from its head.
     */
    private final HistoricalTesterDataList<AbstractHistoricalTesterDataItem> readyToGoDataList = new HistoricalTesterDataList<AbstractHistoricalTesterDataItem>();

    /**
     * Instruments that ever had a creator added. Entries are never removed, so an instrument whose
     * creators were all removed stays here and simply reports no data expected.
     */
    private final Set<Instrument> processedInstruments = Collections.synchronizedSet(new HashSet<Instrument>());

    /**
     * Runs DataLoadingTasks. Once shut down it accepts no new tasks, which is what isStopped
     * reports.
     */
    private final ThreadPoolExecutor threadPoolExecutor;
    /**
     * Futures of submitted loads not yet waited on; waitForCurrentLoadingsCompleted empties it.
     * While it is non-empty, the fetch loop keeps going even if every creator reports finished.
     */
    private final List<Future<?>> loadingsToWait = new ArrayList<Future<?>>();
    /**
     * True until the first processDataToList call. That call must load a chunk and wait for it
     * before draining, because nothing has been prefetched yet.
     */
    private boolean isFirstLoadingIteration = true;
    
    /**
     * Last item handed out by peek or poll. When the ready list is empty, it gives the catch-up
     * start for new creators.
     */
    private AbstractHistoricalTesterDataItem lastReturnedData = null;
    /**
     * Creators added since the last full chunk load. While it is non-empty nothing is returned, so
     * their data for hours already loaded can be merged in first. A full chunk load clears it,
     * since that load covers them too; a catch-up load removes entries one by one.
     */
    private final Set<IHTFlowDataCreator<ITimedData>> newlyAddedCreators =
        Collections.synchronizedSet(new HashSet<IHTFlowDataCreator<ITimedData>>());

    /**
     * Only stores state and builds the pool. No data is loaded until creators are added and the
     * first item is fetched.
     */
    public HistoricalTesterDataManager(ICustomTicksLoadingDescriptor ticksLoadingDescriptor, long from, long to,
            IFeedDataProvider feedDataProvider, Set<Instrument> initialInstruments,
            ILoadingProgressListener progressListener) {
        this.from = from;
        this.to = to;
        this.feedDataProvider = feedDataProvider;
        this.initialInstruments = initialInstruments;
        this.globalProgressListener = progressListener;
        this.customTicksLoadingDescriptor = ticksLoadingDescriptor;
        // The first chunk starts exactly at from and spans one hour.
        this.chunkLength = TimeUnit.HOURS.toMillis(1);
        this.nextChunkPointer = from;
        // Two threads per initial instrument, at least one and at most ten. Three instruments give
        // 6; seven give 14, capped to 10; an empty set gives 1.
        int poolSize = Math.min(Math.max((2 * initialInstruments.size()), 1), MAX_LOADING_THREADS_COUNT);
        // Core and maximum sizes are equal and the queue is unbounded. The pool never grows past
        // poolSize, and surplus tasks wait in the queue.
        this.threadPoolExecutor =
            new ThreadPoolExecutor(
                poolSize,
                poolSize,
                0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("HistoricalTesterPool"));
        // Filled once here and read without locking afterwards, by isDefaultCreator,
        // createHTDataItem and the default loaders.
        this.OLD_BASIC_PERIODS = new HashMap<Period, Period>();
        for (Period period : DataCacheUtils.getOldBasicPeriods()) {
            this.OLD_BASIC_PERIODS.put(period, period);
        }
    }

    /**
     * The unchecked cast lets creators of any data type share one list type. A creator whose feed
     * descriptor equals an existing one for the same instrument is dropped silently, so the same
     * feed is never loaded twice. Each accepted creator joins newlyAddedCreators, so the next
     * fetch catches it up before returning more items.
     */
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public <T extends ITimedData> void addDataCreator(IHTFlowDataCreator<T> creator) {
        IHTFlowDataCreator<ITimedData> iTimeDataCreator = (IHTFlowDataCreator<ITimedData>)creator;
        synchronized(dataCreators) {
            // The check runs under the same lock as the insert, so two concurrent adds of one
            // descriptor cannot both pass.
            if (alreadyExists(iTimeDataCreator)) {
                return;
            }
            
            Instrument instrument = iTimeDataCreator.getFeedDescriptor().getInstrument();
            List<IHTFlowDataCreator<ITimedData>> creators = dataCreators.get(instrument);
            if (creators == null) {
                creators = new ArrayList<IHTFlowDataCreator<ITimedData>>();
                dataCreators.put(instrument, creators);
            }
            creators.add(iTimeDataCreator);
            processedInstruments.add(instrument);
            newlyAddedCreators.add(iTimeDataCreator);
        }
    }
    
    /**
     * Only called while dataCreators is locked. It compares feed descriptors with equals, not
     * creator identity, and looks only within the instrument's own list.
     */
    private <T extends ITimedData, FD extends IFeedDescriptor> boolean alreadyExists(IHTFlowDataCreator<T> creator) {
        IFeedDescriptor feedDescriptor = creator.getFeedDescriptor();
        List<IHTFlowDataCreator<ITimedData>> creators = dataCreators.get(feedDescriptor.getInstrument());
        if (creators == null) {
            return false;
        }
        for (IHTFlowDataCreator<?> c : creators) {
            if (c.getFeedDescriptor().equals(feedDescriptor)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Default creators, as decided by isDefaultCreator, are kept, and the call does nothing for
     * them. Otherwise the creator is taken out of its list and told to stop loading. Every ready
     * item whose creator parent is that same object is then dropped, so nothing it produced is
     * handed out later.
     */
    @Override
    public <T extends ITimedData> void removeDataCreator(IHTFlowDataCreator<T> creator) {
        synchronized(dataCreators) {
            if (!isDefaultCreator(creator)) {
                
                Instrument instrument = creator.getFeedDescriptor().getInstrument();
                List<IHTFlowDataCreator<ITimedData>> creators = dataCreators.get(instrument);
                if (creators != null) {
                    creators.remove(creator);
                }
                // Runs even when the instrument has no list, so a creator that was never
                // registered still gets stopped.
                creator.stopDataLoading();
                
                Iterator<AbstractHistoricalTesterDataItem> iterator = this.readyToGoDataList.iterator();
                while (iterator.hasNext()) {
                    AbstractHistoricalTesterDataItem data = iterator.next();
                    if (data.getCreatorParent() == creator) {
                        iterator.remove();
                    }
                }
                
            }
        }
    }
    
    /**
     * A creator is default when its instrument is an initial one and it carries either ticks or
     * time-period bars of a basic period. Offer side is not checked. Example: an ASK candle
     * creator of a basic period for an initial instrument is default, while the same feed for an
     * instrument added later is not.
     */
    private <T extends ITimedData> boolean isDefaultCreator(IHTFlowDataCreator<T> creator) {
        IFeedDescriptor feedDescriptor = creator.getFeedDescriptor();
        if (initialInstruments.contains(feedDescriptor.getInstrument())) {
            if (DataType.TICKS.equals(feedDescriptor.getDataType())) {
                return true;
            }
            if (DataType.TIME_PERIOD_AGGREGATION.equals(feedDescriptor.getDataType()) && OLD_BASIC_PERIODS.containsKey(feedDescriptor.getPeriod())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Uses the same descriptor-equality test as alreadyExists, but takes the lock itself for
     * outside callers.
     */
    @Override
    public boolean containsDataCreator(IFeedDescriptor feedDescriptor) {
        synchronized(dataCreators) {
            List<IHTFlowDataCreator<ITimedData>> creators = dataCreators.get(feedDescriptor.getInstrument());
            if (creators != null) {
                for (IHTFlowDataCreator<ITimedData> creator : creators) {
                    if (creator.getFeedDescriptor().equals(feedDescriptor)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Uses the full test window and the initial instruments.
     */
    @Override
    public void createAndAddDefaultDataLoaders() {
        createAndAddDefaultDataLoaders(initialInstruments, from, to);
    }
    
    /**
     * The range checks run before any creator is built, so a bad range adds nothing. Each
     * instrument gets one BID tick creator for tick-based basic periods, and an ASK and a BID
     * candle creator for every other basic period. Creators already present are skipped by
     * addDataCreator.
     */
    @Override
    public void createAndAddDefaultDataLoaders(Set<Instrument> instruments, long from, long to) {
        if (from > to) {
            throw new IllegalArgumentException("from > to " + DateUtils.format(from) + " > " + DateUtils.format(to));
        }
        if (from < this.from) {
            throw new IllegalArgumentException("from <" + DateUtils.format(from) + " >  is out of bounds < " + DateUtils.format(this.from) + " - " + DateUtils.format(this.to) + " >");
        }
        if (to > this.to) {
            throw new IllegalArgumentException("to <" + DateUtils.format(to) + " >  is out of bounds < " + DateUtils.format(this.from) + " - " + DateUtils.format(this.to) + " >");
        }
        
        for (Instrument instrument : instruments) {

            for (Period period : OLD_BASIC_PERIODS.keySet()) {

                if (period.isTickBasedPeriod()) {
                    IFeedDescriptor feedDescriptor =
                        new FeedDescriptor(DataType.TICKS, instrument, period, OfferSide.BID);
                    createAndAddTicksLoader(feedDescriptor, from, to);
                } else {
                    // Both sides are created so createHTDataItem can join their bars into one
                    // paired item per time.
                    IFeedDescriptor feedDescriptorASK =
                        new FeedDescriptor(DataType.TIME_PERIOD_AGGREGATION, instrument, period, OfferSide.ASK);
                    IFeedDescriptor feedDescriptorBID =
                        new FeedDescriptor(DataType.TIME_PERIOD_AGGREGATION, instrument, period, OfferSide.BID);
                    createAndAddCandlesLoader(feedDescriptorASK, from, to);
                    createAndAddCandlesLoader(feedDescriptorBID, from, to);
                }
            }
        }
    }


    /**
     * Each createAndAdd method below builds its creator with the matching create method and
     * registers it. The returned object is the new creator even when addDataCreator dropped it as
     * a duplicate.
     */
    @Override
    public HTTicksCreator createAndAddTicksLoader(IFeedDescriptor feedDescriptor, long from, long to) {
        HTTicksCreator creator = createTicksLoader(feedDescriptor, from, to);
        addDataCreator(creator);
        return creator;
    }

    @Override
    public HTCandlesCreator createAndAddCandlesLoader(IFeedDescriptor feedDescriptor, long from, long to) {
        HTCandlesCreator creator = createCandlesLoader(feedDescriptor, from, to);
        addDataCreator(creator);
        return creator;
    }

    @Override
    public HTRangeBarsCreator createAndAddRangeBarsLoader(RangeBarFeedDescriptor feedDescriptor, long from, long to) {
        HTRangeBarsCreator creator = createRangeBarsLoader(feedDescriptor, from, to);
        addDataCreator(creator);
        return creator;
    }

    @Override
    public HTPointAndFiguresCreator createAndAddPointAndFiguresLoader(PointAndFigureFeedDescriptor feedDescriptor, long from,
            long to) {
        HTPointAndFiguresCreator creator = createPointAndFiguresLoader(feedDescriptor, from, to);
        addDataCreator(creator);
        return creator;
    }

    @Override
    public HTRenkosCreator createAndAddRenkosLoader(RenkoFeedDescriptor feedDescriptor, long from, long to) {
        HTRenkosCreator creator = createRenkosLoader(feedDescriptor, from, to);
        addDataCreator(creator);
        return creator;
    }
    
    @Override
    public HTTickBarsCreator createAndAddTickBarsLoader(TickBarFeedDescriptor feedDescriptor, long from, long to) {
        HTTickBarsCreator creator = createTickBarsLoader(feedDescriptor, from, to);
        addDataCreator(creator);
        return creator;
    }
    
    @Override
    public HTLineBreakCreator createAndAddNLineBreakLoader(LineBreakFeedDescriptor feedDescriptor, long from, long to) {
        HTLineBreakCreator creator = createNLineBreakLoader(feedDescriptor, from, to);
        addDataCreator(creator);
        return creator;
    }
    
    @Override
    public HTKagiCreator createAndAddKagiLoader(KagiFeedDescriptor feedDescriptor, long from, long to) {
        HTKagiCreator creator = createKagiLoader(feedDescriptor, from, to);
        addDataCreator(creator);
        return creator;
    }

    /**
     * Clamps the requested range to the instrument's available ticks. Example: requested from
     * 08:00 with the first tick at 09:30 gives ticks from 09:30. When no last tick can be loaded,
     * the upper end stays as requested.
     */
    @Override
    public HTTicksCreator createTicksLoader(IFeedDescriptor feedDescriptor, long from, long to) {
        long firstTickTime = feedDataProvider.getTimeOfFirstTick(feedDescriptor.getInstrument());
        TickData lastTick = feedDataProvider.getOrLoadLastTick(feedDescriptor.getInstrument());

        long ticksFrom = (from < firstTickTime) ? firstTickTime : from;
        long ticksTo = (lastTick != null && to > lastTick.getTime()) ? lastTick.getTime() : to;

        HTTicksCreator creator = new HTTicksCreator(feedDataProvider, feedDescriptor, ticksFrom, ticksTo);
        return creator;
    }

    /**
     * Keeps two ranges. The tick range is clamped to the first and last tick times. The candle
     * range is aligned to the feed's period.
     */
    @Override
    public HTCandlesCreator createCandlesLoader(IFeedDescriptor feedDescriptor, long from, long to) {
        long firstTickTime = feedDataProvider.getTimeOfFirstTick(feedDescriptor.getInstrument());
        long lastTickTime = feedDataProvider.getLastTickTime(feedDescriptor.getInstrument());

        long ticksFrom = (from < firstTickTime) ? firstTickTime : from;
        long ticksTo = (to > lastTickTime) ? lastTickTime : to;

        // Aligned down to the start of the candle that holds ticksFrom.
        long candledFrom = DataCacheUtils.getCandleStartFast(feedDescriptor.getPeriod(), ticksFrom);
        // When custom ticks come from a candle period, the start may not precede that period's
        // first candle. It then moves to the first feed-period candle starting at or after it.
        // Hourly example: the first custom candle is at 09:20 and the aligned start 09:00 is
        // earlier, so the start becomes 10:00.
        if (this.customTicksLoadingDescriptor.getPeriod() != null) {
            long firstCandleTime =
                    feedDataProvider.getTimeOfFirstCandle(feedDescriptor.getInstrument(), customTicksLoadingDescriptor.getPeriod());
            if (candledFrom < firstCandleTime) {

                candledFrom = DataCacheUtils.getCandleStartFast(feedDescriptor.getPeriod(), firstCandleTime); // first of "custom" candles
                if (candledFrom < firstCandleTime) {
                    candledFrom = DataCacheUtils.getNextCandleStartFast(feedDescriptor.getPeriod(), candledFrom); // get next
                }
            }
        }
        long candledTo = DataCacheUtils.getCandleStartFast(feedDescriptor.getPeriod(), ticksTo);
        // The end steps back one candle from the one holding ticksTo, so that candle is excluded.
        // Hourly example: ticksTo 15:40 gives 15:00, then 14:00.
        candledTo = DataCacheUtils.getPreviousCandleStartFast(feedDescriptor.getPeriod(), candledTo);

        HTCandlesCreator creator =
            new HTCandlesCreator(feedDataProvider, feedDescriptor, this.customTicksLoadingDescriptor, ticksFrom, ticksTo,
                    candledFrom, candledTo);
        return creator;
    }

    /**
     * Clamps only the tick range, the same way as createCandlesLoader, and casts the descriptor to
     * ITailoredFeedDescriptor. The point-and-figure, renko, tick bar, line break and kagi loaders
     * below follow the same pattern.
     */
    @Override
    public HTRangeBarsCreator createRangeBarsLoader(RangeBarFeedDescriptor feedDescriptor, long from, long to) {
        long firstTickTime = feedDataProvider.getTimeOfFirstTick(feedDescriptor.getInstrument());
        long lastTickTime = feedDataProvider.getLastTickTime(feedDescriptor.getInstrument());

        long ticksFrom = (from < firstTickTime) ? firstTickTime : from;
        long ticksTo = (to > lastTickTime) ? lastTickTime : to;

        HTRangeBarsCreator creator =
            new HTRangeBarsCreator(feedDataProvider, (ITailoredFeedDescriptor) feedDescriptor, this.customTicksLoadingDescriptor, ticksFrom, ticksTo);

        return creator;
    }

    @Override
    public HTPointAndFiguresCreator createPointAndFiguresLoader(PointAndFigureFeedDescriptor feedDescriptor, long from, long to) {
        long firstTickTime = feedDataProvider.getTimeOfFirstTick(feedDescriptor.getInstrument());
        long lastTickTime = feedDataProvider.getLastTickTime(feedDescriptor.getInstrument());

        long ticksFrom = (from < firstTickTime) ? firstTickTime : from;
        long ticksTo = (to > lastTickTime) ? lastTickTime : to;

        HTPointAndFiguresCreator creator =
            new HTPointAndFiguresCreator(feedDataProvider, (ITailoredFeedDescriptor) feedDescriptor, this.customTicksLoadingDescriptor, ticksFrom,
                ticksTo);
        return creator;
    }

    @Override
    public HTRenkosCreator createRenkosLoader(RenkoFeedDescriptor feedDescriptor, long from, long to) {
        long firstTickTime = feedDataProvider.getTimeOfFirstTick(feedDescriptor.getInstrument());
        long lastTickTime = feedDataProvider.getLastTickTime(feedDescriptor.getInstrument());

        long ticksFrom = (from < firstTickTime) ? firstTickTime : from;
        long ticksTo = (to > lastTickTime) ? lastTickTime : to;

        HTRenkosCreator creator = new HTRenkosCreator(feedDataProvider, (ITailoredFeedDescriptor) feedDescriptor, customTicksLoadingDescriptor, ticksFrom, ticksTo);
        return creator;
    }

    @Override
    public HTTickBarsCreator createTickBarsLoader(TickBarFeedDescriptor feedDescriptor, long from, long to) {
        long firstTickTime = feedDataProvider.getTimeOfFirstTick(feedDescriptor.getInstrument());
        long lastTickTime = feedDataProvider.getLastTickTime(feedDescriptor.getInstrument());

        long ticksFrom = (from < firstTickTime) ? firstTickTime : from;
        long ticksTo = (to > lastTickTime) ? lastTickTime : to;

        HTTickBarsCreator creator = new HTTickBarsCreator(feedDataProvider, (ITailoredFeedDescriptor) feedDescriptor, customTicksLoadingDescriptor, ticksFrom, ticksTo);
        return creator;
    }

    @Override
    public HTLineBreakCreator createNLineBreakLoader(LineBreakFeedDescriptor feedDescriptor, long from, long to) {
        long firstTickTime = feedDataProvider.getTimeOfFirstTick(feedDescriptor.getInstrument());
        long lastTickTime = feedDataProvider.getLastTickTime(feedDescriptor.getInstrument());

        long ticksFrom = (from < firstTickTime) ? firstTickTime : from;
        long ticksTo = (to > lastTickTime) ? lastTickTime : to;

        HTLineBreakCreator creator = new HTLineBreakCreator(feedDataProvider, (ITailoredFeedDescriptor) feedDescriptor, customTicksLoadingDescriptor, ticksFrom, ticksTo);
        return creator;
    }
    
    @Override
    public HTKagiCreator createKagiLoader(KagiFeedDescriptor feedDescriptor, long from, long to) {
        long firstTickTime = feedDataProvider.getTimeOfFirstTick(feedDescriptor.getInstrument());
        long lastTickTime = feedDataProvider.getLastTickTime(feedDescriptor.getInstrument());

        long ticksFrom = (from < firstTickTime) ? firstTickTime : from;
        long ticksTo = (to > lastTickTime) ? lastTickTime : to;

        HTKagiCreator creator = new HTKagiCreator(feedDataProvider, (ITailoredFeedDescriptor) feedDescriptor, customTicksLoadingDescriptor, ticksFrom, ticksTo);
        return creator;
    }
    
    /**
     * True if any processed instrument still has a creator with queued data or unfinished loading.
     * An empty instrument set gives false.
     */
    @Override
    public boolean anyMoreDataExpected() {
        for (Instrument instrument : this.processedInstruments) {
            if (anyMoreDataExpected(instrument)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False for an instrument with no creators; otherwise it delegates to creatorsHasData under
     * the lock.
     */
    @Override
    public boolean anyMoreDataExpected(Instrument instrument) {

        synchronized(dataCreators) {
            List<IHTFlowDataCreator<ITimedData>> creators = dataCreators.get(instrument);
            if (creators == null || creators.isEmpty()) {
                return false;
            }
        
            boolean dataExpected = creatorsHasData(instrument);
            return dataExpected;
        }
    }
    
    /**
     * Only called under the dataCreators lock. One creator with queued data, or with loading not
     * finished, is enough to return true.
     */
    private boolean creatorsHasData(Instrument instrument) {
        List<IHTFlowDataCreator<ITimedData>> creators = dataCreators.get(instrument);
        if (creators == null || creators.isEmpty()) {
            return false;
        }
        
        boolean dataExpected = false;
        for (IHTFlowDataCreator<ITimedData> creator : creators) {
        	// if there is data to use
            if ((!creator.isEmpty() || !creator.isLoadingFinished())) {
                dataExpected = true;
                break;
            }
        }
        return dataExpected;
    }
    
    /**
     * Returns the head of the ready list without removing it, loading chunks as needed. Two peeks
     * in a row return the same item unless a creator was added between them.
     */
    @Override
    public AbstractHistoricalTesterDataItem peekNextDataItem() {
        AbstractHistoricalTesterDataItem item =getNextDataItem(false);    
        return item;
    }
    
    /**
     * Same as peekNextDataItem, but removes the returned item. Null means stopped or no data left.
     */
    @Override
    public AbstractHistoricalTesterDataItem pollNextDataItem() {
        AbstractHistoricalTesterDataItem item = getNextDataItem(true);    
        return item;
    }
    
    /**
     * Returns null when the job is stopped, or when every creator is finished and no load is
     * pending. In both cases the pool is shut down, so after a null result no further chunk can be
     * submitted.
     */
    private AbstractHistoricalTesterDataItem getNextDataItem(boolean remove) {

        if (globalProgressListener.stopJob()) {
            shutdownThreadPoolExecutor();
            return null;
        }
        
        // Fast path: the ready list has items and no creator is waiting for catch-up.
        if (canEvictDataItem(readyToGoDataList)) {
            AbstractHistoricalTesterDataItem data = evictDataItem(readyToGoDataList, remove);
            this.lastReturnedData = data;
            return data;
        }
        
        // Loads chunk after chunk until something can be returned; a chunk with no data for any
        // creator just moves on to the next hour. A creator is marked finished when its last chunk
        // is scheduled, so the loads still in flight are waited for too.
        while (anyMoreDataExpected() || !loadingsToWait.isEmpty()) {
            if (globalProgressListener.stopJob()) {
                shutdownThreadPoolExecutor();
                return null;
            }
            // Each pass waits for the loads scheduled earlier, drains all creators into the list,
            // and normally schedules the next hour.
            processDataToList(this.readyToGoDataList);
            if (globalProgressListener.stopJob()) {
                shutdownThreadPoolExecutor();
                return null;
            }
            if (canEvictDataItem(readyToGoDataList)) {
                AbstractHistoricalTesterDataItem data = evictDataItem(readyToGoDataList, remove);
                this.lastReturnedData = data;
                return data;
            }
        }
        
        // Reached when nothing more is expected and no load is pending.
        shutdownThreadPoolExecutor();
        return null;

    }
    
    /**
     * Items may be taken only when the list is non-empty and no creator awaits catch-up. A new
     * creator's catch-up data may belong before the current head.
     */
    private boolean canEvictDataItem(HistoricalTesterDataList<AbstractHistoricalTesterDataItem> list) {

        if(!list.isEmpty() && newlyAddedCreators.isEmpty())
            return true;
        
        return false;
    }
    
    /**
     * Takes the head of the list, removing it only for poll.
     */
    private AbstractHistoricalTesterDataItem evictDataItem(HistoricalTesterDataList<AbstractHistoricalTesterDataItem> list, boolean remove) {
        if(remove){
            AbstractHistoricalTesterDataItem result = list.removeFirst();
            return result;
        }else{
            return list.getFirst();
        }
    }
    
    /**
     * On the first call, it loads the first chunk for all creators and waits. On later calls, it
     * waits for the chunk the previous call prefetched, then loads and waits for any new creators'
     * catch-up range. Every creator's queue is then moved into the ready list, which is sorted.
     * Unless a catch-up ran, the next chunk is scheduled without waiting, so it loads while the
     * caller consumes items.
     */
    private void processDataToList(HistoricalTesterDataList<AbstractHistoricalTesterDataItem> readyToGoDataList) {      
        

        boolean processNewlyAddedCreatorsOnly = false;
 
        if (isFirstLoadingIteration) {
            isFirstLoadingIteration = false;

            processNewlyAddedCreatorsOnly = false;
            loadNextChunk(processNewlyAddedCreatorsOnly);
            
            // Waited on here so the first drain already sees the first hour.
            waitForCurrentLoadingsCompleted();
        } else {
            
            // Waits for the chunk that the previous call scheduled at its end.
            waitForCurrentLoadingsCompleted();
            if (!newlyAddedCreators.isEmpty()) {
                processNewlyAddedCreatorsOnly = true;
                loadNextChunk(processNewlyAddedCreatorsOnly);
                waitForCurrentLoadingsCompleted();
            }
        }
        
        // The drain holds the lock, so creators cannot be added or removed while lists are
        // iterated. A stop request returns at once, which leaves data in creators and skips the
        // sort and the next load.
        synchronized(dataCreators) {
            for (Instrument instrument : processedInstruments) {
                
                if (globalProgressListener.stopJob()) {
                    return;
                }
                
                List<IHTFlowDataCreator<ITimedData>> creators = dataCreators.get(instrument);
                if (creators != null && !creators.isEmpty()) {
                    
                    for (IHTFlowDataCreator<ITimedData> creator : creators) {
                        
                        if (globalProgressListener.stopJob()) {
                            return;
                        }
                        
                        if (creator.isLoadingFinished() && creator.isEmpty()) {
                            continue;
                        }
                        
                        while (!creator.isEmpty()) {
                            
                            if (globalProgressListener.stopJob()) {
                                return;
                            }
                            
                            ITimedData timedData = creator.remove();
                            // A null item is the first half of an ASK/BID pair, held back until
                            // its other side arrives.
                            AbstractHistoricalTesterDataItem dataItem = createHTDataItem(timedData, creator);
                            if (dataItem != null) {
                                readyToGoDataList.add(dataItem);
                            }
                        }
                    }
                }
            }
        }
        // Items were appended creator by creator, so the list is re-sorted before its head is
        // used.
        if (readyToGoDataList.size() > 1) {
            readyToGoDataList.sort();
        }
        
        // After a catch-up pass the next chunk is left to the following call. That call finds
        // newlyAddedCreators empty and schedules it.
        if (!processNewlyAddedCreatorsOnly) {
            // spawn next load request
            loadNextChunk(processNewlyAddedCreatorsOnly);
        }
    }
    
    /**
     * Builds load tasks under the dataCreators lock and submits them without waiting; their
     * futures go to loadingsToWait. It runs in one of two modes: a catch-up for newly added
     * creators, or the next full chunk for all creators.
     */
    private void loadNextChunk(boolean processNewlyAddedCreatorsOnly) {
        
        synchronized(dataCreators) {
        
        	List<DataLoadingTask> loadingTasks = new ArrayList<DataLoadingTask>();

            if (processNewlyAddedCreatorsOnly) {
                
                // Catch-up starts at the end time of the ready list's head, or of the last item
                // handed out, so hours already consumed are not loaded again. When neither exists,
                // the creator's own start is used.
                Long lastKnownDataEndTime = null;
                if(!readyToGoDataList.isEmpty()){
                    lastKnownDataEndTime = readyToGoDataList.getFirst().getEndTime();
                }else if(this.lastReturnedData != null){
                    lastKnownDataEndTime = this.lastReturnedData.getEndTime();
                }
                
                // Each creator leaves the set whether or not a task is made for it. This way
                // canEvictDataItem is not held back by a creator that needs no catch-up.
                Iterator<IHTFlowDataCreator<ITimedData>> iterator = this.newlyAddedCreators.iterator();
                while (iterator.hasNext()) {
                    
                    IHTFlowDataCreator<ITimedData> creator = iterator.next();
                    iterator.remove();
                    if (creator.isLoadingFinished()) {
                        continue;
                    }
                    
                    long loadFrom = 0;
                    if(lastKnownDataEndTime != null){
                        loadFrom = lastKnownDataEndTime;
                        if (loadFrom < creator.getFrom()) {
                            loadFrom = creator.getFrom();
                        }
                    }else{
                        loadFrom = creator.getFrom();
                    }
                    
                    // Catch-up ends just before the next full chunk, which will include the
                    // creator. Example: the ready head ends at 10:15, the creator starts at 08:00
                    // and nextChunkPointer is 12:00, so it loads 10:15 to 11:59:59.999.
                    long loadTo = this.nextChunkPointer - 1;
                    if (loadTo > creator.getTo()) {
                        loadTo = creator.getTo();
                    }
                    if (loadFrom <= loadTo) {
                        
                        // Only ranges inside the test window are scheduled. A creator skipped here
                        // has still left the set above.
                        if (loadFrom >= from && loadFrom <= to && loadTo <= to) {
                            addOrUpdateLoadingTask(loadingTasks, creator, loadFrom, loadTo);
                        }
                    }
                }
            } else {
                
                // Full chunks cover every unfinished creator, new ones included, so no catch-up is
                // pending afterwards.
                newlyAddedCreators.clear();
                
                // The chunk end is inclusive: pointer plus one hour minus 1, clamped to the window
                // end.
                long chunkEnd = nextChunkPointer + chunkLength - 1;
                if (chunkEnd > to) {
                    chunkEnd = to;
                }
                long currentTime = feedDataProvider.getCurrentTime();
                
                // A chunk that straddles the provider's current time is cut at it. Example: a
                // 14:00–14:59:59.999 chunk with current time 14:20 ends at 14:20.
                if (nextChunkPointer <= currentTime && chunkEnd > currentTime) {
                    chunkEnd = currentTime;
                }
                
                for (Instrument instrument : processedInstruments) {
                    List<IHTFlowDataCreator<ITimedData>> creators = dataCreators.get(instrument);
                    if (creators != null && !creators.isEmpty()) {
                        for (IHTFlowDataCreator<ITimedData> creator : creators) {
                            if (creator.isLoadingFinished()) {
                                continue;
                            }
                            
                            // Loading ends for every unfinished creator in two cases: the chunk
                            // starts at or past the window end, or it lies wholly after the
                            // current time. The second case is the only way chunkEnd can still
                            // exceed currentTime after the cut above.
                            if (nextChunkPointer >= to || chunkEnd > currentTime) {
                                creator.dataLoadingFinished();
                                continue;
                            }
                            
                            // creators that still hold data are not loaded further yet
                            if (creator.isEmpty()) {
                                long loadFrom = nextChunkPointer;
                                if (loadFrom < creator.getFrom()) {
                                    loadFrom = creator.getFrom();
                                }
                                
                                long loadTo = chunkEnd;
                                // The creator's own end falls in this chunk, so this is its last
                                // load and it is marked finished now. The in-flight load is still
                                // waited on through loadingsToWait.
                                if (loadTo > creator.getTo()) {
                                    loadTo = creator.getTo();
                                    creator.dataLoadingFinished();
                                }
                                if (loadFrom <= loadTo) {
                                    addOrUpdateLoadingTask(loadingTasks, creator, loadFrom, loadTo);
                                }
                            }
                        }
                    }
                }
                // Advances even when no task was made, so hours with nothing to load are skipped.
                nextChunkPointer = chunkEnd + 1;
            }
            for (DataLoadingTask loadingTask : loadingTasks) {
                Future<?> future = threadPoolExecutor.submit(loadingTask);
                loadingsToWait.add(future);
            }
        }
    }
    
    /**
     * Looks up an equal task; equals ignores the creators. If one exists, the creator is added to
     * it instead of queuing a second identical load. Example: two creators of one instrument with
     * the same time session and side over 10:00–10:59:59.999 get one task feeding both.
     */
    private void addOrUpdateLoadingTask(List<DataLoadingTask> loadingTasks, IHTFlowDataCreator<?> creator, long from, long to) {
        DataLoadingTask loadingTask = new DataLoadingTask(creator, from, to);
        int index = loadingTasks.indexOf(loadingTask);
        if (index < 0) {
            loadingTasks.add(loadingTask);
        } else {
            loadingTasks.get(index).addCreator(creator);
        }
    }
    
    /**
     * Blocks on every pending load in list order. A failed or cancelled load is logged and
     * dropped, so the remaining ones are still awaited and each future is removed either way.
     */
    private void waitForCurrentLoadingsCompleted() {
        Iterator<Future<?>> iterator = loadingsToWait.iterator();
        while (iterator.hasNext()) {
            Future<?> future = iterator.next();
            try {
                future.get();
            } catch (Throwable e) {
                LOGGER.error(e.getLocalizedMessage(), e);
            } finally {
                iterator.remove();
            }
        }
    }

    /**
     * Time-period bars of non-tick basic periods are paired by side. The first side's bar for a
     * given instrument, period and time is parked in oldPeriodsCandlesPairsMap, and null is
     * returned. When the other side's bar for that time arrives, the pair is completed, removed
     * from the map and returned as one item. Everything else becomes a single item.
     */
    private <T extends ITimedData, FD extends IFeedDescriptor> AbstractHistoricalTesterDataItem createHTDataItem(T data, IHTFlowDataCreator<ITimedData> creatorParent) {
        AbstractHistoricalTesterDataItem dataItem = null;
        IFeedDescriptor fd = creatorParent.getFeedDescriptor();
        Period period = fd.getPeriod();
        
        if (DataType.TIME_PERIOD_AGGREGATION.equals(fd.getDataType()) && !period.isTickBasedPeriod() && OLD_BASIC_PERIODS.containsKey(period)) {
            Long instrumentPeriodHash = HistoricalTesterUtils.calculateInstrumentPeriodHash(fd.getInstrument(), period);
            Long dataTime = data.getTime();
            
            HistoricalTesterDataItemPair dataPair = oldPeriodsCandlesPairsMap.get(instrumentPeriodHash, dataTime);
            if (dataPair == null) {
                dataPair = new HistoricalTesterDataItemPair(creatorParent);
                dataPair.setFeedDescriptor(fd.getOfferSide(), fd);
                dataPair.setData(fd.getOfferSide(), data);
                this.oldPeriodsCandlesPairsMap.put(instrumentPeriodHash, dataTime, dataPair);
                
            } else {
                // The second arrival must be for the empty side and match the stored bar's time. A
                // repeated bar for the same side, such as a second ASK bar at 10:00, throws.
                if (dataPair.getData(fd.getOfferSide()) != null || 
                    dataPair.getOtherSideData(fd.getOfferSide()) == null || dataPair.getOtherSideData(fd.getOfferSide()).getTime() != data.getTime()) {
                    throw new IllegalStateException("Problem with bar <" + data+ "> for <" + fd.getInstrument() + ", " + period + ", " + fd.getOfferSide() + ">, existing data pair " + dataPair); 
                }
                oldPeriodsCandlesPairsMap.remove(instrumentPeriodHash, dataTime);
                dataPair.setFeedDescriptor(fd.getOfferSide(), fd);
                dataPair.setData(fd.getOfferSide(), data);
                dataItem = dataPair;
            }
            
        } else {
            dataItem = new HistoricalTesterSingleDataItem(data, creatorParent);
        }
        return dataItem;
    }
    
    /**
     * Stops the creators of every processed instrument, then shuts the pool. Queued tasks still
     * run, but their stopJob then reports true, because all of their creators are stopped.
     */
    @Override
    public void stopAllDataLoadings() {
        for (Instrument instrument : this.processedInstruments) {
            stopDataLoading(instrument);
        } 
        shutdownThreadPoolExecutor();
    }
    
    /**
     * shutdown lets queued and running tasks finish and rejects new submissions.
     */
    private void shutdownThreadPoolExecutor() {
        if (!threadPoolExecutor.isShutdown()) {
            threadPoolExecutor.shutdown();
        }
    }
    
    /**
     * Stops loading for the instrument's creators but leaves them registered in dataCreators.
     */
    @Override
    public void stopDataLoading(Instrument instrument) {
        synchronized(dataCreators) {
            List<IHTFlowDataCreator<ITimedData>> creators = dataCreators.get(instrument);
            if (creators != null) {
                for (IHTFlowDataCreator<ITimedData> c : creators) {
                    c.stopDataLoading();
                }
            }
        }
    }

    /**
     * True once the pool is shut down, whether by a stop, a null fetch result or
     * stopAllDataLoadings.
     */
    @Override
    public boolean isStopped() {
        return this.threadPoolExecutor.isShutdown();
    }

    @Override
    public long getFrom() {
        return from;
    }
    
    @Override
    public long getTo() {
        return to;
    }
    
    /**
     * A read-only view, so it keeps reflecting instruments added later.
     */
    @Override
    public Set<Instrument> getProcessedInstruments() {
        return Collections.unmodifiableSet(this.processedInstruments);
    }
    
    @Override
    public Set<Instrument> getInitialInstruments() {
        return Collections.unmodifiableSet(this.initialInstruments);
    }
    
    /**
     * Shows the custom ticks descriptor, the window as formatted dates, and the processed
     * instruments.
     */
    @Override
    public String toString() {
        return this.customTicksLoadingDescriptor + 
            ", from=" + DateUtils.format(from) +
            ", to=" + DateUtils.format(to) +
            ", processedInstruments=" + processedInstruments;
    }

    // inner classes
    
    private class DataLoadingTask implements Runnable {
        
        /**
         * Creators that receive every tick or candle this task loads. It grows through addCreator
         * when equal tasks are merged, and it is left out of equals and hashCode.
         */
        private final List<IHTFlowDataCreator<?>> creators = new ArrayList<IHTFlowDataCreator<?>>();
        
        private final long from;
        private final long to;
        /**
         * When true, candles of timeSession on offerSide are loaded. Otherwise custom ticks are
         * loaded for the instrument, and timeSession and offerSide stay null.
         */
        private final boolean loadCandles;
        private final Instrument instrument;
        private final Period timeSession;
        private final OfferSide offerSide;
        
        /**
         * Picks the load type from the first creator's descriptor. Candles are loaded only when it
         * has a time session other than TICK and DataCacheUtils treats its data type as
         * time-session based. Creators added later share this choice, because only an equal task
         * takes them.
         */
        public DataLoadingTask(IHTFlowDataCreator<?> creator, long from, long to) {
            this.creators.add(creator);
            this.from = from;
            this.to = to;
            IFeedDescriptor feedDescriptor = creator.getFeedDescriptor();
            if (feedDescriptor.getTimeSession() != null &&
                !Period.TICK.equals(feedDescriptor.getTimeSession()) &&
                DataCacheUtils.isTimeSessionBasedDataType(feedDescriptor.getDataType())) {

                this.loadCandles = true;
                this.instrument = feedDescriptor.getInstrument();
                this.timeSession = feedDescriptor.getTimeSession();
                this.offerSide = feedDescriptor.getOfferSide();
            } else {
                this.loadCandles = false;
                this.instrument = feedDescriptor.getInstrument();
                this.timeSession = null;
                this.offerSide = null;
            }
        }
        
        public void addCreator(IHTFlowDataCreator<?> creator) {
            this.creators.add(creator);
        }
        
        /**
         * Runs on a pool thread. It skips the load if stopped, otherwise streams the range into
         * all creators, and waits for the transport client when nothing arrived. It then reports
         * the range as loaded, or stops the creators if a stop came in the meantime. Any exception
         * is logged, and the creators then get neither call.
         */
        @Override
        public void run() {
            
            // Stops this task when the whole job stops or when every one of its creators has
            // stopped loading. One live creator keeps it going.
            LoadingProgressListenerImpl progressListener =
                new LoadingProgressListenerImpl() {
                    @Override
                    public boolean stopJob() {
                        if (globalProgressListener.stopJob()) {
                            return true;
                        }
                        for (IHTFlowDataCreator<?> creator : creators) {
                            if (!creator.isLoadingStopped()) {
                                return false;
                            }
                        }
                        return true;
                    }
                };
            
            try {
                
                if (!progressListener.stopJob()) {
                    
                    // A one-element array, so the anonymous listener can set a flag that run reads
                    // after the load.
                    final boolean[] gotSomething = new boolean[] { false };
                    
                    LiveFeedListener feedListener = new LiveFeedListener() {
                        @Override
                        public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low,
                                double high, double vol) {
                            // Each creator gets its own CandleData object for the same candle.
                            for (IHTFlowDataCreator<?> creator : creators) {
                                creator.candleReceived(new CandleData(time, open, close, low, high, vol));
                            }
                            gotSomething[0] = true;
                        }
        
                        @Override
                        public void newTick(Instrument instrument, TickData tick) {
                            for (IHTFlowDataCreator<?> creator : creators) {
                                creator.tickReceived(tick);
                            }
                            gotSomething[0] = true;
                        }
                    };
                    
                    if (loadCandles) {
                        // The bounds are aligned down to candle starts of timeSession. Hourly
                        // example: from 10:15 and to 11:59:59.999 load 10:00 to 11:00.
                        long loadFrom = DataCacheUtils.getCandleStartFast(timeSession, from);
                        long loadTo = DataCacheUtils.getCandleStartFast(timeSession, to);
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Loading candles for " + this.instrument + ", " + this.timeSession + ", " + this.offerSide + " : " + DateUtils.format(loadFrom) + " - " + DateUtils.format(loadTo));
                        }
                        feedDataProvider.loadCandlesData(instrument, timeSession, offerSide, loadFrom, loadTo, feedListener, progressListener);
                    } else {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Loading ticks for " + this.instrument + ", " + customTicksLoadingDescriptor + " : " + DateUtils.format(from) + " - " + DateUtils.format(to));
                        }
                        feedDataProvider.loadCustomTicksSynched(instrument, customTicksLoadingDescriptor, from, to, feedListener, progressListener);
                    }
                    
                    // Waits only when nothing arrived and a protocol handler exists, leaving early
                    // on stop. The range is still reported afterwards rather than loaded again.
                    if (!gotSomething[0]) {
                        ICurvesProtocolHandler protocolHandler = FeedDataProvider.getCurvesProtocolHandler(); 
                        if (protocolHandler != null) {
                            
                            int counter = 0;
                            // wait up to 100 attempts of one second each for the transport client
                            while (!protocolHandler.isTransportClientOnline(1000) && counter < 100) {
                                try {
                                    Thread.sleep(1000);
                                    if (progressListener.stopJob()) {
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                } finally {
                                    counter++;
                                }
                            }
                        }
                    }
                }
                
                // dataLoaded is sent only when not stopped, so a stopped creator never gets this
                // range marked as loaded.
                if (!progressListener.stopJob()) {
                    for (IHTFlowDataCreator<?> creator : creators) {
                        creator.dataLoaded(this.from, this.to);
                    }
                } else {
                    for (IHTFlowDataCreator<?> creator : creators) {
                        creator.stopDataLoading();
                    }
                }
            } catch (Throwable t) {
                LOGGER.error("Failed to load next data chunk for " + creators, t);
            }
        }

        /**
         * Uses the same six fields as equals, so equal tasks hash alike.
         */
        @Override
        public int hashCode() {
            int hash = 5;
            hash = 97 * hash + (int) (this.from ^ (this.from >>> 32));
            hash = 97 * hash + (int) (this.to ^ (this.to >>> 32));
            hash = 97 * hash + (this.loadCandles ? 1 : 0);
            hash = 97 * hash + Objects.hashCode(this.instrument);
            hash = 97 * hash + Objects.hashCode(this.timeSession);
            hash = 97 * hash + Objects.hashCode(this.offerSide);
            return hash;
        }

        /**
         * Two tasks are equal when range, candle flag, instrument, time session and side all
         * match. Instrument and side are compared by reference, and time session with
         * Objects.equals. addOrUpdateLoadingTask relies on this equality to merge loads.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final DataLoadingTask other = (DataLoadingTask) obj;
            if (this.from != other.from) {
                return false;
            }
            if (this.to != other.to) {
                return false;
            }
            if (this.loadCandles != other.loadCandles) {
                return false;
            }
            if (this.instrument != other.instrument) {
                return false;
            }
            if (!Objects.equals(this.timeSession, other.timeSession)) {
                return false;
            }
            if (this.offerSide != other.offerSide) {
                return false;
            }
            return true;
        }

        /**
         * Lists the bounds as formatted dates, followed by every creator.
         */
        @Override
        public String toString() {
            return "DataLoadingTask{" + "from=" + DateUtils.format(from) + ", to=" + DateUtils.format(to) + ", loadCandles=" + loadCandles +
                    ", instrument=" + instrument + ", timeSession=" + timeSession + ", offerSide=" + offerSide + ", creators=" + creators + '}';
        }

    }

}
