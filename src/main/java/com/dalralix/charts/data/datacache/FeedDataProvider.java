/*
 * Serves chart data for instruments from a FeedServer reading the "feed" folder under the cache
 * directory. History loads of ticks, candles and custom ticks ask the server, stream the results
 * to a LiveFeedListener and end with one loadingFinished call on the progress listener, failures
 * included. Live quotes come in through the quote listener set in the constructor: each is stored
 * as the instrument's last tick, passed to the time manager, fanned out to the subscribed
 * listeners and then given to the intraperiod bars generator. Holiday filtering of candles applies
 * only once setHolidayScheduleService has been called.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.charts.data.datacache.core.CacheCore;
import com.dalralix.charts.data.datacache.customticks.candletoticks.CloseTickCandleToTicksConverter;
import com.dalralix.charts.data.datacache.customticks.candletoticks.CubicSpLineCandleToTicksConverter;
import com.dalralix.charts.data.datacache.customticks.candletoticks.FourTicksCandleToTicksConverter;
import com.dalralix.charts.data.datacache.customticks.candletoticks.ICandleToTicksConverter;
import com.dalralix.charts.data.datacache.customticks.candletoticks.OpenTickCandleToTicksConverter;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.intraperiod.IIntraperiodBarsGenerator;
import com.dalralix.charts.data.datacache.intraperiod.IntraperiodBarsGenerator;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PACacheManager;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.IPriceAggregationDataProvider;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.PriceAggregationDataProvider;
import com.dalralix.charts.data.datacache.rollover.IRolloverManager;
import com.dalralix.charts.data.datacache.splits.ISplitsManager;
import com.dalralix.charts.data.datacache.splits.SplitsManager;
import com.dalralix.charts.data.datacache.time.ITimeManager;
import com.dalralix.charts.data.datacache.time.TimeManager;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;
import com.dalralix.dds3.transport.msg.api.FxSentimentIndex;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.server.FeedServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToDoubleFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads ticks and candles from the history server and passes the live ticks of the price feed to
 * their listeners. The client creates the default instance when it connects. Price-aggregation
 * bars are cached in the folder history of the cache folder.
 */
public class FeedDataProvider implements IFeedDataProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(FeedDataProvider.class);

    /**
     * Null until setDefaultInstance is called; volatile so a provider set on one thread is seen by
     * readers on others.
     */
    private static volatile FeedDataProvider defaultInstance;

    private final FeedServer server;
    /**
     * A CopyOnWriteArrayList per instrument lets newTick iterate while other threads add or remove
     * listeners. Lists are never taken out of the map, so an instrument whose listeners have all
     * left keeps an empty list, which isSubscribedToInstrument treats as not subscribed.
     */
    private final Map<Instrument, List<LiveFeedListener>> liveListeners = new ConcurrentHashMap<>();
    /**
     * Latest tick per instrument: live quotes overwrite it, subscriptionChanged fills it only when
     * empty, and the last-tick getters read it before asking the server.
     */
    private final Map<Instrument, TickData> lastTicks = new ConcurrentHashMap<>();
    /**
     * A cached pool grows threads as tasks arrive and reuses idle ones; daemon threads do not keep
     * the JVM running. The pool is shared by the time manager and executeTask.
     */
    private final ExecutorService taskExecutor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "FeedDataProviderTask");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * No server answers time requests here, so the server time follows the quotes.
     */
    private final ITimeManager timeManager = new TimeManager(null, this, taskExecutor);
    private final IPACacheManager paCacheManager;
    private final IPriceAggregationDataProvider priceAggregationDataProvider;
    /**
     * Built in the constructor from the PA cache manager and the aggregation provider; newTick
     * hands it every live tick after the listeners have had it.
     */
    private final IntraperiodBarsGenerator intraperiodBarsGenerator;
    /**
     * Milliseconds added to the system clock by getCurrentTime; zero until setCurrentTime.
     */
    private volatile long currentTimeShift;
    private final ISplitsManager splitsManager = new SplitsManager();
    private final FeedMetadataManager feedMetadataManager = new FeedMetadataManager(this);
    /**
     * While null, sendCandles ignores any filter and passes every candle.
     */
    private volatile ClientHolidayScheduleService holidayScheduleService;
    private volatile IRolloverManager rolloverManager;
    private volatile List<FxSentimentIndex> fxSentimentIndexes = List.of();
    /**
     * The candles of the live ticks; a formed candle is read again from the history server.
     */
    private final LiveCandles liveCandles = new LiveCandles(this) {
        @Override
        protected CandleData nextCandle(Instrument instrument, Period period, OfferSide side, CandleData last, TickData tick) {
            return getInProgressCandle(instrument, period, side);
        }

        @Override
        protected CandleData formedCandle(Instrument instrument, Period period, OfferSide side, CandleData last) {
            try {
                // Loads the candles from the formed candle's start to that same start and takes
                // the last one. When the server returns nothing or fails, the candle built so far
                // is returned unchanged.
                List<CandleData> candles = server.loadCandles(instrument, period, side, last.time, last.time);
                return candles.isEmpty() ? last : candles.get(candles.size() - 1);
            } catch (Exception e) {
                LOGGER.error("Formed candle of " + instrument + " failed: " + e, e);
                return last;
            }
        }
    };
    private final LocalCacheManager localCacheManager;

    /**
     * The feed files are read from the folder feed in the cache folder.
     */
    public FeedDataProvider(File cacheDirectory) {
        server = new FeedServer(new File(cacheDirectory, "feed"));
        // Every live quote from the server goes through newTick from here on.
        server.setQuoteListener(this::newTick);
        localCacheManager = new LocalCacheManager(new CacheCore(cacheDirectory), "history", true) {
            // Reads from the server instead of disk, and the intraperiod policy is not consulted.
            // A stop breaks out of the loop, after which the same success call as a full load is
            // made, with position to.
            @Override
            public void readLastAvailableData(Instrument instrument, Period period, OfferSide side, long from, long to,
                    CurvesDataLoader.IntraperiodExistsPolicy intraperiodExistsPolicy, LiveFeedListener listener,
                    ILoadingProgressListener loadingProgress, FeedCommissionManager feedCommissionManager) {
                try {
                    List<CandleData> candles = server.loadCandles(instrument, period, side, from, to);
                    for (CandleData candle : candles) {
                        if (loadingProgress.stopJob()) {
                            break;
                        }
                        // Each candle is forwarded with the commission manager's values, not the
                        // raw server ones.
                        CandleData sent = feedCommissionManager.applyCommission(instrument, side, candle);
                        listener.newCandle(instrument, period, side, sent.time, sent.open, sent.close, sent.low, sent.high, sent.vol);
                    }
                    loadingProgress.loadingFinished(true, from, to, to, null);
                } catch (Exception e) {
                    // A failure reports position from, whatever was already forwarded.
                    loadingProgress.loadingFinished(false, from, to, from, e);
                }
            }
        };
        paCacheManager = new PACacheManager(new CacheCore(cacheDirectory), "history", true, this);
        priceAggregationDataProvider = new PriceAggregationDataProvider(this);
        // Created last because it takes the two managers built on the lines above.
        intraperiodBarsGenerator = new IntraperiodBarsGenerator(paCacheManager, priceAggregationDataProvider);
    }

    public static FeedDataProvider getDefaultInstance() {
        return defaultInstance;
    }

    public static void setDefaultInstance(FeedDataProvider feedDataProvider) {
        defaultInstance = feedDataProvider;
    }

    /**
     * Runs the listener when the servers drop the connection.
     */
    public void setConnectionListener(Runnable listener) {
        server.setConnectionListener(listener);
    }

    @Override
    public long getCurrentTime() {
        // For example, after setCurrentTime(1000) while the system clock reads 5000, the shift is
        // -4000, so 200 ms later this returns 1200.
        return System.currentTimeMillis() + currentTimeShift;
    }

    /**
     * Moves the provider's clock to the time given; it runs on from there.
     */
    public void setCurrentTime(long currentTime) {
        // Only the difference is stored, so the clock goes on advancing at system speed from the
        // time given.
        currentTimeShift = currentTime - System.currentTimeMillis();
    }

    /**
     * The listener gets the live ticks of the instrument while the instrument manager keeps it
     * subscribed; without a session's instrument manager, from now on.
     */
    @Override
    public void subscribeToLiveFeed(Instrument instrument, LiveFeedListener listener) {
        // computeIfAbsent creates the list for an instrument only once, even when several threads
        // subscribe at the same time. Adding the same listener twice puts it in the list twice, so
        // it gets each tick twice until it is removed twice. server.listen is called again on
        // every subscribe.
        liveListeners.computeIfAbsent(instrument, i -> new CopyOnWriteArrayList<>()).add(listener);
        server.listen(instrument);
    }

    @Override
    public void unsubscribeFromLiveFeed(Instrument instrument, LiveFeedListener listener) {
        List<LiveFeedListener> listeners = liveListeners.get(instrument);
        if (listeners != null) {
            // List.remove drops only the first occurrence of the listener. The server keeps
            // listening, and the emptied list stays in the map.
            listeners.remove(listener);
        }
    }

    /**
     * A live tick of a subscribed instrument from the price feed.
     */
    private void newTick(Instrument instrument, TickData tick) {
        // Stored first, so a listener that calls getLastTick while handling this tick sees this
        // tick.
        lastTicks.put(instrument, tick);
        timeManager.tickReceived(tick.time);
        // Instruments with no listener list fall back to an empty list, so ticks for them still
        // reach the time manager and the generator.
        for (LiveFeedListener liveListener : liveListeners.getOrDefault(instrument, List.of())) {
            liveListener.newTick(instrument, tick);
        }
        intraperiodBarsGenerator.processTick(instrument, tick);
    }

    /**
     * Takes the instrument manager's answer of the servers: the last tick of each instrument
     * subscribed.
     */
    public void subscriptionChanged(Map<Instrument, InstrumentSubscriptionResult> result, IInstrumentManager instrumentManager,
            Collection<CurrencyMarket> lastTicks, boolean waitForTicks) {
        // The parameter lastTicks hides the field, hence this.lastTicks below. Quotes whose
        // instrument name does not parse, or whose instrument is not confirmed subscribed, are
        // skipped.
        for (CurrencyMarket quote : lastTicks) {
            Instrument instrument = Instrument.fromString(quote.getInstrument());
            if (instrument != null && instrumentManager.getConfirmedSubscribedInstruments().contains(instrument)) {
                // putIfAbsent keeps a live tick that arrived first over this snapshot.
                this.lastTicks.putIfAbsent(instrument, new TickData(quote.getTime(), quote.getAsk(), quote.getBid(),
                        quote.getAskVolume(), quote.getBidVolume()));
            }
        }
    }

    public void setFXSentimentIndexes(List<FxSentimentIndex> fxSentimentIndexes) {
        this.fxSentimentIndexes = fxSentimentIndexes;
    }

    /**
     * The price-feed server on the other end of the transport.
     */
    public FeedServer getFeedServer() {
        return server;
    }

    @Override
    public boolean isSubscribedToInstrument(Instrument instrument) {
        List<LiveFeedListener> listeners = liveListeners.get(instrument);
        // Counts only listeners still registered, not whether the server is listening.
        return listeners != null && !listeners.isEmpty();
    }

    @Override
    public TickData getLastTick(Instrument instrument) {
        return lastTicks.get(instrument);
    }

    @Override
    public TickData getOrLoadLastTick(Instrument instrument) {
        TickData lastTick = lastTicks.get(instrument);
        // A tick loaded below is returned but not stored, so each call without a live tick asks
        // the server again.
        if (lastTick != null) {
            return lastTick;
        }
        try {
            long time = server.getTimeOfLastTick(instrument);
            // Long.MIN_VALUE from the server means no history, which gives an empty list.
            // Otherwise the ticks at exactly that millisecond are loaded, and the last of them is
            // taken, since several may share it.
            List<TickData> ticks = time == Long.MIN_VALUE ? List.of() : server.loadTicks(instrument, time, time);
            return ticks.isEmpty() ? null : ticks.get(ticks.size() - 1);
        } catch (Exception e) {
            LOGGER.error("Current tick of " + instrument + " failed: " + e, e);
            return null;
        }
    }

    @Override
    public long getLastTickTime(Instrument instrument) {
        TickData lastTick = lastTicks.get(instrument);
        if (lastTick != null) {
            return lastTick.time;
        }
        try {
            long time = server.getTimeOfLastTick(instrument);
            // Maps the server's Long.MIN_VALUE to -1, the same value a failure returns below.
            return time == Long.MIN_VALUE ? -1 : time;
        } catch (Exception e) {
            LOGGER.error("Last tick time of " + instrument + " failed: " + e, e);
            return -1;
        }
    }

    @Override
    public CandleData getInProgressCandle(Instrument instrument, Period period, OfferSide side) {
        try {
            // The interval is the current time at both ends, so only the candle that holds now
            // comes back; the last element is taken in case the server returns more.
            List<CandleData> candles = server.loadCandles(instrument, period, side, getCurrentTime(), getCurrentTime());
            return candles.isEmpty() ? null : candles.get(candles.size() - 1);
        } catch (Exception e) {
            LOGGER.error("In-progress candle of " + instrument + " failed: " + e, e);
            return null;
        }
    }

    @Override
    public long getTimeOfFirstCandle(Instrument instrument, Period period) {
        long time = getTimeOfFirstTick(instrument);
        // Long.MAX_VALUE, which means no history or a failed lookup, is passed through instead of
        // being turned into a candle start.
        return time == Long.MAX_VALUE ? Long.MAX_VALUE : DataCacheUtils.getCandleStartFast(period, time);
    }

    @Override
    public long getTimeOfFirstTick(Instrument instrument) {
        try {
            return server.getTimeOfFirstTick(instrument);
        } catch (Exception e) {
            LOGGER.error("First tick time of " + instrument + " failed: " + e, e);
            // A failure looks the same to callers as an instrument with no history.
            return Long.MAX_VALUE;
        }
    }

    @Override
    public void loadTicksDataSynched(Instrument instrument, long from, long to, LiveFeedListener listener,
            ILoadingProgressListener loadingProgress) throws DataCacheException {
        // A null descriptor means every stored tick is sent. The declared exception is not thrown
        // here; failures go to the progress listener.
        loadTicks(instrument, null, from, to, listener, loadingProgress);
    }

    /**
     * The stored ticks of the interval, all of them, or with a descriptor those it picks.
     */
    private void loadTicks(Instrument instrument, ICustomTicksLoadingDescriptor descriptor, long from, long to,
            LiveFeedListener listener, ILoadingProgressListener loadingProgress) {
        try {
            // The whole interval is loaded and filtered in memory before the first tick is sent.
            List<TickData> ticks = server.loadTicks(instrument, from, to);
            if (descriptor != null) {
                ticks = pickTicks(instrument, descriptor, ticks);
            }
            for (TickData tick : ticks) {
                if (loadingProgress.stopJob()) {
                    // A stop reports position equal to the time of the first tick not sent.
                    loadingProgress.loadingFinished(false, from, to, tick.time, null);
                    return;
                }
                listener.newTick(instrument, tick);
            }
            loadingProgress.loadingFinished(true, from, to, to, null);
        } catch (Exception e) {
            loadingProgress.loadingFinished(false, from, to, from, e);
        }
    }

    @Override
    public void loadCandlesFromToSynched(Instrument instrument, Period period, OfferSide side, Filter filter,
            long from, long to, LiveFeedListener listener, ILoadingProgressListener loadingProgress)
            throws DataCacheException {
        try {
            // Errors from the server and from the listener inside sendCandles both end in the
            // catch below, with position from.
            sendCandles(instrument, period, side, filter, server.loadCandles(instrument, period, side, from, to), listener,
                    from, to, loadingProgress);
        } catch (Exception e) {
            loadingProgress.loadingFinished(false, from, to, from, e);
        }
    }

    @Override
    public void loadCandlesDataBeforeAfterSynched(Instrument instrument, Period period, OfferSide side,
            int numberOfCandlesBefore, int numberOfCandlesAfter, long time, Filter filter, LiveFeedListener listener,
            ILoadingProgressListener loadingProgress) throws DataCacheException {
        try {
            // The server picks candles by count around the time, so the progress calls use time
            // for start, end and position, as the real span is not known here.
            sendCandles(instrument, period, side, filter, server.loadCandles(instrument, period, side, numberOfCandlesBefore,
                    time, numberOfCandlesAfter), listener, time, time, loadingProgress);
        } catch (Exception e) {
            loadingProgress.loadingFinished(false, time, time, time, e);
        }
    }

    @Override
    public TickData loadClosestToTimeTickSynched(Instrument instrument, long from, long to) {
        try {
            // The bounds are swapped for the server: from is the later end and to the earlier, so
            // from = 1000 and to = 400 asks for ticks from 400 to 1000. The last element of the
            // list returned is the result.
            List<TickData> ticks = server.loadTicks(instrument, to, from);
            return ticks.isEmpty() ? null : ticks.get(ticks.size() - 1);
        } catch (Exception e) {
            LOGGER.error("Tick before " + from + " of " + instrument + " failed: " + e, e);
            return null;
        }
    }

    /**
     * The stored ticks that the method picks, or ticks made from the candles of the descriptor's
     * period and side by the method's converter, those of the interval. Each load picks afresh:
     * its first tick is passed on, and with pivots its last.
     */
    @Override
    public void loadCustomTicksSynched(Instrument instrument, ICustomTicksLoadingDescriptor ticksLoadingDescriptor,
            long from, long to, LiveFeedListener listener, ILoadingProgressListener loadingProgress) {
        ICandleToTicksConverter converter = getCandleToTicksConverter(instrument, ticksLoadingDescriptor);
        if (converter == null) {
            // The methods without a converter pick from the stored ticks through pickTicks.
            loadTicks(instrument, ticksLoadingDescriptor, from, to, listener, loadingProgress);
            return;
        }
        // Ignores ticks and turns each loaded candle into ticks; the completion and stop handling
        // come from loadCandlesFromToSynched, which gets the same progress listener.
        LiveFeedListener candleSplitter = new LiveFeedListener() {
            @Override
            public void newTick(Instrument instrument, TickData tick) {
            }

            @Override
            public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open,
                    double close, double low, double high, double vol) {
                // splitCandle takes open, high, low, close, while newCandle delivers open, close,
                // low, high, so the arguments are reordered here.
                for (TickData tick : converter.splitCandle(time, open, high, low, close, vol)) {
                    // A candle can start before from or reach past to, so its generated ticks
                    // outside the interval are dropped.
                    if (tick.time >= from && tick.time <= to) {
                        listener.newTick(instrument, tick);
                    }
                }
            }
        };
        try {
            // NO_FILTER here means holiday candles are converted as well.
            loadCandlesFromToSynched(instrument, ticksLoadingDescriptor.getPeriod(), ticksLoadingDescriptor.getOfferSide(),
                    Filter.NO_FILTER, from, to, candleSplitter, loadingProgress);
        } catch (DataCacheException e) {
            // The call declares DataCacheException; it is reported like any other failure.
            loadingProgress.loadingFinished(false, from, to, from, e);
        }
    }

    /**
     * The converter of an interpolation method; null for the methods that pick stored ticks.
     */
    private static ICandleToTicksConverter getCandleToTicksConverter(Instrument instrument,
            ICustomTicksLoadingDescriptor descriptor) {
        Period period = descriptor.getPeriod();
        OfferSide side = descriptor.getOfferSide();
        // OPEN_TICK is the only converter built without the period. Every other method returns
        // null and goes to pickTicks.
        switch (descriptor.getCustomTicksLoadingMethod()) {
        case OPEN_TICK:
            return new OpenTickCandleToTicksConverter(instrument, side);
        case CLOSE_TICK:
            return new CloseTickCandleToTicksConverter(instrument, side, period);
        case FOUR_TICKS:
            return new FourTicksCandleToTicksConverter(instrument, side, period);
        case CUBIC_SPLINE:
            return new CubicSpLineCandleToTicksConverter(instrument, side, period);
        default:
            return null;
        }
    }

    /**
     * The ticks the method picks, the first one always. The last tick passed on decides the next:
     * a different ask or bid, or the ask or the bid moved by the descriptor's pips, or the
     * descriptor's interval passed since it. Pivots are the ticks where the ask or the bid turns.
     */
    private static List<TickData> pickTicks(Instrument instrument, ICustomTicksLoadingDescriptor descriptor,
            List<TickData> ticks) {
        int scale = instrument.getTickScale();
        // The threshold and each price move are both rounded to the tick scale, so floating error
        // cannot miss an exact threshold. With a pip value of 0.0001, scale 5 and 2 pips, the
        // threshold is 0.00020; a move from 1.10000 to 1.10020 that computes as 0.000199999 rounds
        // to 0.00020 and is picked.
        double difference = StratUtils.round(descriptor.getPriceDifferenceInPips() * instrument.getPipValue(), scale);
        List<TickData> picked = new ArrayList<>();
        TickData last = null;
        for (int i = 0; i < ticks.size(); i++) {
            TickData tick = ticks.get(i);
            boolean pick;
            // The first tick is always picked, so last is non-null only from index 1 on; isTurn
            // relies on that to read the tick before.
            if (last == null) {
                pick = true;
            } else {
                switch (descriptor.getCustomTicksLoadingMethod()) {
                case DIFFERENT_PRICE_TICKS:
                    // Exact double equality: any change in either price counts.
                    pick = tick.ask != last.ask || tick.bid != last.bid;
                    break;
                case PIVOT_TICKS:
                    // Pivots are judged against the neighbouring ticks of the full list, not
                    // against the last tick picked. The final tick of the list is always kept.
                    pick = i == ticks.size() - 1 || isTurn(ticks, i, t -> t.ask) || isTurn(ticks, i, t -> t.bid);
                    break;
                case TICKS_WITH_PRICE_DIFFERENCE_IN_PIPS:
                    // Measured from the last tick picked, not the previous tick, so small steps
                    // add up until one side has moved far enough.
                    pick = StratUtils.round(Math.abs(tick.ask - last.ask), scale) >= difference
                            || StratUtils.round(Math.abs(tick.bid - last.bid), scale) >= difference;
                    break;
                case TICKS_WITH_TIME_INTERVAL:
                    // With an interval of 1000 and ticks at 0, 400, 1000, 1500 and 2100, the picks
                    // are 0, 1000 and 2100, since each gap is measured from the last pick.
                    pick = tick.time - last.time >= descriptor.getTimeIntervalBetweenTicks();
                    break;
                default:
                    // Any other method keeps every tick.
                    pick = true;
                }
            }
            if (pick) {
                picked.add(tick);
                last = tick;
            }
        }
        return picked;
    }

    /**
     * Whether the price moves to the tick from the one before and then, at the next different
     * price, the other way.
     */
    private static boolean isTurn(List<TickData> ticks, int index, ToDoubleFunction<TickData> price) {
        double before = price.applyAsDouble(ticks.get(index - 1));
        double at = price.applyAsDouble(ticks.get(index));
        // A tick that repeats the previous price is never a pivot, so only the first tick of a
        // flat run can be one.
        if (at == before) {
            return false;
        }
        // Skips ahead past repeats of the price to the next different one. With bids 1.10, 1.20,
        // 1.20, 1.15, index 1 moves up and the next different price, 1.15, is lower, so it is a
        // turn.
        for (int i = index + 1; i < ticks.size(); i++) {
            double after = price.applyAsDouble(ticks.get(i));
            if (after != at) {
                return (at > before) != (after > at);
            }
        }
        // No different price after the tick means no turn.
        return false;
    }

    @Override
    public void loadCandlesData(Instrument instrument, Period period, OfferSide side, long from, long to,
            LiveFeedListener listener, ILoadingProgressListener loadingProgress) {
        try {
            // Same as the from-to load with no filter; the caught exception is reported the same
            // way.
            loadCandlesFromToSynched(instrument, period, side, Filter.NO_FILTER, from, to, listener, loadingProgress);
        } catch (DataCacheException e) {
            loadingProgress.loadingFinished(false, from, to, from, e);
        }
    }

    /**
     * The history server is reached without the transport, so there is no protocol handler.
     */
    public static ICurvesProtocolHandler getCurvesProtocolHandler() {
        return null;
    }

    /**
     * Sends the candles with the instrument's splits applied; with a filter, not those that lie in
     * a holiday of the schedules loaded at login.
     */
    private void sendCandles(Instrument instrument, Period period, OfferSide side, Filter filter, List<CandleData> candles,
            LiveFeedListener listener, long from, long to, ILoadingProgressListener loadingProgress) {
        // The array holds the same candle objects as the list, so any change the splits manager
        // makes to them is what the loop below sends.
        splitsManager.applySplitsToData(instrument, candles.toArray(new Data[0]));
        for (CandleData candle : candles) {
            // Any filter other than null or NO_FILTER is treated the same way: full-period
            // holidays are skipped. Skipped candles do not consult stopJob.
            if (filter != null && filter != Filter.NO_FILTER && holidayScheduleService != null
                    && holidayScheduleService.isHolidayFullPeriod(instrument, candle.time, period)) {
                continue;
            }
            if (loadingProgress.stopJob()) {
                // Position is the start of the first candle not sent.
                loadingProgress.loadingFinished(false, from, to, candle.time, null);
                return;
            }
            listener.newCandle(instrument, period, side, candle.time, candle.open, candle.close, candle.low,
                    candle.high, candle.vol);
        }
        loadingProgress.loadingFinished(true, from, to, to, null);
    }

    @Override
    public ClientHolidayScheduleService getHolidayScheduleService() {
        return holidayScheduleService;
    }

    public void setHolidayScheduleService(ClientHolidayScheduleService holidayScheduleService) {
        // Candles loaded before this is set are sent unfiltered.
        this.holidayScheduleService = holidayScheduleService;
    }

    public IRolloverManager getRolloverManager() {
        return rolloverManager;
    }

    public void setRolloverManager(IRolloverManager rolloverManager) {
        this.rolloverManager = rolloverManager;
    }

    public ISplitsManager getSplitsManager() {
        return splitsManager;

    }

    @Override
    public IPACacheManager getPACacheManager() {
        return paCacheManager;
    }

    @Override
    public IPriceAggregationDataProvider getPriceAggregationDataProvider() {
        return priceAggregationDataProvider;
    }

    @Override
    public IIntraperiodBarsGenerator getIntraperiodBarsGenerator() {
        return intraperiodBarsGenerator;
    }

    /**
     * Ticks and candles have no disk cache: this manager reads the candles from the history
     * server each time.
     */
    @Override
    public LocalCacheManager getLocalCacheManager() {
        return localCacheManager;
    }

    @Override
    public void executeTask(Runnable task) {
        // Tasks run concurrently with no ordering between them; the pool has no thread limit.
        taskExecutor.execute(task);
    }

    @Override
    public CurvesDataLoader.IntraperiodExistsPolicy getIntraperiodExistsPolicy() {
        // The same policy for every load and instrument.
        return CurvesDataLoader.IntraperiodExistsPolicy.USE_INTRAPERIOD_WHEN_POSSIBLE;
    }

    @Override
    public ITimeManager getTimeManager() {
        return timeManager;
    }

    @Override
    public FeedMetadataManager getFeedMetadataManager() {
        return feedMetadataManager;
    }

    @Override
    public void subscribeToPeriodNotifications(Instrument instrument, Period period, OfferSide side,
            LiveFeedListener listener) {
        liveCandles.addFormedListener(instrument, period, side, listener);
    }

    @Override
    public void unsubscribeFromPeriodNotifications(Instrument instrument, Period period, OfferSide side,
            LiveFeedListener listener) {
        // Period and in-progress unsubscriptions both go through removeListener with the same key.
        liveCandles.removeListener(instrument, period, side, listener);
    }

    @Override
    public void addInProgressCandleListener(Instrument instrument, Period period, OfferSide side,
            LiveFeedListener listener) {
        liveCandles.addInProgressListener(instrument, period, side, listener);
    }

    @Override
    public void removeInProgressCandleListener(Instrument instrument, Period period, OfferSide side,
            LiveFeedListener listener) {
        liveCandles.removeListener(instrument, period, side, listener);
    }
}
