package com.dalralix.charts.data.datacache;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.core.CacheCore;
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
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;
import com.dalralix.server.FeedServer;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads ticks and candles from the history server and passes the live ticks of the price feed to
 * their listeners. The client creates the default instance when it connects. Price-aggregation
 * bars are cached in the folder history of the cache folder.
 */
public class FeedDataProvider implements IFeedDataProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(FeedDataProvider.class);

    private static volatile FeedDataProvider defaultInstance;

    private final FeedServer server;
    private final Map<Instrument, List<LiveFeedListener>> liveListeners = new ConcurrentHashMap<>();
    private final Map<Instrument, TickData> lastTicks = new ConcurrentHashMap<>();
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
    private final IntraperiodBarsGenerator intraperiodBarsGenerator;
    private final ISplitsManager splitsManager = new SplitsManager();
    private volatile ClientHolidayScheduleService holidayScheduleService;
    private volatile IRolloverManager rolloverManager;

    /**
     * The feed files are read from the folder feed in the cache folder.
     */
    public FeedDataProvider(File cacheDirectory) {
        server = new FeedServer(new File(cacheDirectory, "feed"));
        paCacheManager = new PACacheManager(new CacheCore(cacheDirectory), "history", true, this);
        priceAggregationDataProvider = new PriceAggregationDataProvider(this);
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
        return System.currentTimeMillis();
    }

    @Override
    public void subscribeToLiveFeed(Instrument instrument, LiveFeedListener listener) {
        List<LiveFeedListener> listeners = liveListeners.computeIfAbsent(instrument, i -> new CopyOnWriteArrayList<>());
        listeners.add(listener);
        server.subscribe(instrument, tick -> {
            lastTicks.put(instrument, tick);
            timeManager.tickReceived(tick.time);
            for (LiveFeedListener liveListener : listeners) {
                liveListener.newTick(instrument, tick);
            }
            intraperiodBarsGenerator.processTick(instrument, tick);
        });
    }

    @Override
    public void unsubscribeFromLiveFeed(Instrument instrument, LiveFeedListener listener) {
        List<LiveFeedListener> listeners = liveListeners.get(instrument);
        if (listeners != null && listeners.remove(listener) && listeners.isEmpty()) {
            server.unsubscribe(instrument);
        }
    }

    @Override
    public boolean isSubscribedToInstrument(Instrument instrument) {
        List<LiveFeedListener> listeners = liveListeners.get(instrument);
        return listeners != null && !listeners.isEmpty();
    }

    @Override
    public TickData getLastTick(Instrument instrument) {
        return lastTicks.get(instrument);
    }

    /**
     * The last live tick, else the last tick of the history; null when there is none.
     */
    public TickData getCurrentTick(Instrument instrument) {
        TickData lastTick = lastTicks.get(instrument);
        if (lastTick != null) {
            return lastTick;
        }
        try {
            long time = server.getTimeOfLastTick(instrument);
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
            return time == Long.MIN_VALUE ? -1 : time;
        } catch (Exception e) {
            LOGGER.error("Last tick time of " + instrument + " failed: " + e, e);
            return -1;
        }
    }

    @Override
    public CandleData getInProgressCandle(Instrument instrument, Period period, OfferSide side) {
        try {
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
        return time == Long.MAX_VALUE ? Long.MAX_VALUE : DataCacheUtils.getCandleStartFast(period, time);
    }

    @Override
    public long getTimeOfFirstTick(Instrument instrument) {
        try {
            return server.getTimeOfFirstTick(instrument);
        } catch (Exception e) {
            LOGGER.error("First tick time of " + instrument + " failed: " + e, e);
            return Long.MAX_VALUE;
        }
    }

    @Override
    public void loadTicksDataSynched(Instrument instrument, long from, long to, LiveFeedListener listener,
            ILoadingProgressListener loadingProgress) throws DataCacheException {
        try {
            List<TickData> ticks = server.loadTicks(instrument, from, to);
            for (TickData tick : ticks) {
                if (loadingProgress.stopJob()) {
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
            sendCandles(instrument, period, side, filter, server.loadCandles(instrument, period, side, numberOfCandlesBefore,
                    time, numberOfCandlesAfter), listener, time, time, loadingProgress);
        } catch (Exception e) {
            loadingProgress.loadingFinished(false, time, time, time, e);
        }
    }

    /**
     * Sends the candles with the instrument's splits applied; with a filter, not those that lie in
     * a holiday.
     */
    private void sendCandles(Instrument instrument, Period period, OfferSide side, Filter filter, List<CandleData> candles,
            LiveFeedListener listener, long from, long to, ILoadingProgressListener loadingProgress) {
        splitsManager.applySplitsToData(instrument, candles.toArray(new Data[0]));
        for (CandleData candle : candles) {
            if (filter != null && filter != Filter.NO_FILTER
                    && holidayScheduleService.isHolidayFullPeriod(instrument, candle.time, period)) {
                continue;
            }
            if (loadingProgress.stopJob()) {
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
     * Ticks and candles are read from the history server each time; they have no disk cache.
     */
    @Override
    public LocalCacheManager getLocalCacheManager() {
        return null;
    }

    @Override
    public void executeTask(Runnable task) {
        taskExecutor.execute(task);
    }

    @Override
    public CurvesDataLoader.IntraperiodExistsPolicy getIntraperiodExistsPolicy() {
        return CurvesDataLoader.IntraperiodExistsPolicy.USE_INTRAPERIOD_WHEN_POSSIBLE;
    }

    @Override
    public ITimeManager getTimeManager() {
        return timeManager;
    }
}
