package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.CurvesDataLoader;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.FeedMetadataManager;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LiveCandles;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.LocalCacheManager;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.intraperiod.IIntraperiodBarsGenerator;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.IPriceAggregationDataProvider;
import com.dalralix.charts.data.datacache.time.ITimeManager;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feed data provider of a test: the client's history as it stood at the test's time. The test
 * sets its current time and the time of its last data as it hands out each item; ticks load only
 * up to the last data, candles only when complete at the current time, and the candle in progress
 * is built from the ticks of its period up to the last data. The test's ticks are its live feed,
 * which a visual test's charts follow, with the candles of each period the ticks form.
 * Price-aggregation bars come from the client's provider, not limited to the test's time.
 */
public class TesterFeedDataProvider implements IFeedDataProvider {
    private final IFeedDataProvider feedDataProvider;
    private final TesterCustodian custodian;
    private final Set<Instrument> instruments;
    private volatile long currentTime;
    private volatile long lastDataTime;
    private final Map<Instrument, List<LiveFeedListener>> liveListeners = new ConcurrentHashMap<>();
    private final FeedMetadataManager feedMetadataManager = new FeedMetadataManager(this);
    /**
     * The candle in progress goes on from each tick, until a tick starts a new one.
     */
    private final LiveCandles liveCandles = new LiveCandles(this) {
        @Override
        protected CandleData nextCandle(Instrument instrument, Period period, OfferSide side, CandleData last, TickData tick) {
            if (last == null || last.time < DataCacheUtils.getCandleStartFast(period, tick.time)) {
                return getInProgressCandle(instrument, period, side);
            }
            double price = OfferSide.ASK.equals(side) ? tick.ask : tick.bid;
            last.close = price;
            last.high = Math.max(last.high, price);
            last.low = Math.min(last.low, price);
            last.vol += OfferSide.ASK.equals(side) ? tick.askVol : tick.bidVol;
            return last;
        }
    };

    public TesterFeedDataProvider(IFeedDataProvider feedDataProvider, TesterCustodian custodian, Set<Instrument> instruments) {
        this.feedDataProvider = feedDataProvider;
        this.custodian = custodian;
        this.instruments = instruments;
    }

    /**
     * After a tick both are its time; after a candle the current time is the start of the next
     * candle, while the data still ends with the candle.
     */
    public void setCurrentTime(long currentTime, long lastDataTime) {
        this.currentTime = currentTime;
        this.lastDataTime = lastDataTime;
    }

    @Override
    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Start of the last candle of the period that is complete at the test's time.
     */
    private long getLastCompletedCandleStart(Period period) {
        return DataCacheUtils.getPreviousCandleStartFast(period, DataCacheUtils.getCandleStartFast(period, getCurrentTime()));
    }

    @Override
    public void subscribeToLiveFeed(Instrument instrument, LiveFeedListener listener) {
        liveListeners.computeIfAbsent(instrument, i -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void unsubscribeFromLiveFeed(Instrument instrument, LiveFeedListener listener) {
        List<LiveFeedListener> listeners = liveListeners.get(instrument);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The test reached the tick, after its current time was set: the live listeners get it.
     */
    public void newTick(Instrument instrument, TickData tick) {
        for (LiveFeedListener listener : liveListeners.getOrDefault(instrument, List.of())) {
            listener.newTick(instrument, tick);
        }
    }

    @Override
    public void subscribeToPeriodNotifications(Instrument instrument, Period period, OfferSide side,
            LiveFeedListener listener) {
        liveCandles.addFormedListener(instrument, period, side, listener);
    }

    @Override
    public void unsubscribeFromPeriodNotifications(Instrument instrument, Period period, OfferSide side,
            LiveFeedListener listener) {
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

    @Override
    public boolean isSubscribedToInstrument(Instrument instrument) {
        return instruments.contains(instrument);
    }

    @Override
    public TickData getLastTick(Instrument instrument) {
        return (TickData) custodian.getLastTick(instrument);
    }

    @Override
    public TickData getOrLoadLastTick(Instrument instrument) {
        return getLastTick(instrument);
    }

    @Override
    public long getLastTickTime(Instrument instrument) {
        TickData tick = getLastTick(instrument);
        return tick == null ? -1 : tick.time;
    }

    /**
     * The candle from the ticks of the period up to the test's time; null when it has none.
     */
    @Override
    public CandleData getInProgressCandle(Instrument instrument, Period period, OfferSide side) {
        CandleData[] candle = new CandleData[1];
        long from = DataCacheUtils.getCandleStartFast(period, getCurrentTime());
        if (lastDataTime < from) {
            return null;
        }
        try {
            loadTicksDataSynched(instrument, from, lastDataTime, new LiveFeedListener() {
                @Override
                public void newTick(Instrument instrument, TickData tick) {
                    double price = OfferSide.ASK.equals(side) ? tick.ask : tick.bid;
                    double volume = OfferSide.ASK.equals(side) ? tick.askVol : tick.bidVol;
                    if (candle[0] == null) {
                        candle[0] = new CandleData(from, price, price, price, price, volume);
                    } else {
                        candle[0].close = price;
                        candle[0].high = Math.max(candle[0].high, price);
                        candle[0].low = Math.min(candle[0].low, price);
                        candle[0].vol += volume;
                    }
                }

                @Override
                public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open,
                        double close, double low, double high, double vol) {
                }
            }, new LoadingProgressAdapter());
        } catch (DataCacheException e) {
            return null;
        }
        return candle[0];
    }

    @Override
    public long getTimeOfFirstCandle(Instrument instrument, Period period) {
        return feedDataProvider.getTimeOfFirstCandle(instrument, period);
    }

    @Override
    public long getTimeOfFirstTick(Instrument instrument) {
        return feedDataProvider.getTimeOfFirstTick(instrument);
    }

    @Override
    public void loadTicksDataSynched(Instrument instrument, long from, long to, LiveFeedListener listener,
            ILoadingProgressListener loadingProgress) throws DataCacheException {
        feedDataProvider.loadTicksDataSynched(instrument, from, Math.min(to, lastDataTime), listener, loadingProgress);
    }

    @Override
    public void loadCandlesFromToSynched(Instrument instrument, Period period, OfferSide side, Filter filter, long from,
            long to, LiveFeedListener listener, ILoadingProgressListener loadingProgress) throws DataCacheException {
        feedDataProvider.loadCandlesFromToSynched(instrument, period, side, filter, from,
                Math.min(to, getLastCompletedCandleStart(period)), listener, loadingProgress);
    }

    /**
     * The candles after the last one complete at the test's time are left out.
     */
    @Override
    public void loadCandlesDataBeforeAfterSynched(Instrument instrument, Period period, OfferSide side,
            int numberOfCandlesBefore, int numberOfCandlesAfter, long time, Filter filter, LiveFeedListener listener,
            ILoadingProgressListener loadingProgress) throws DataCacheException {
        long lastCompleted = getLastCompletedCandleStart(period);
        feedDataProvider.loadCandlesDataBeforeAfterSynched(instrument, period, side, numberOfCandlesBefore,
                numberOfCandlesAfter, Math.min(time, lastCompleted), filter, new LiveFeedListener() {
                    @Override
                    public void newTick(Instrument instrument, TickData tick) {
                    }

                    @Override
                    public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open,
                            double close, double low, double high, double vol) {
                        if (time <= lastCompleted) {
                            listener.newCandle(instrument, period, side, time, open, close, low, high, vol);
                        }
                    }
                }, loadingProgress);
    }

    @Override
    public TickData loadClosestToTimeTickSynched(Instrument instrument, long from, long to) {
        return feedDataProvider.loadClosestToTimeTickSynched(instrument, Math.min(from, lastDataTime), to);
    }

    @Override
    public void loadCustomTicksSynched(Instrument instrument, ICustomTicksLoadingDescriptor ticksLoadingDescriptor, long from,
            long to, LiveFeedListener listener, ILoadingProgressListener loadingProgress) {
        feedDataProvider.loadCustomTicksSynched(instrument, ticksLoadingDescriptor, from, Math.min(to, lastDataTime), listener,
                loadingProgress);
    }

    @Override
    public void loadCandlesData(Instrument instrument, Period period, OfferSide side, long from, long to,
            LiveFeedListener listener, ILoadingProgressListener loadingProgress) {
        feedDataProvider.loadCandlesData(instrument, period, side, from, Math.min(to, getLastCompletedCandleStart(period)),
                listener, loadingProgress);
    }

    @Override
    public ClientHolidayScheduleService getHolidayScheduleService() {
        return feedDataProvider.getHolidayScheduleService();
    }

    @Override
    public IPACacheManager getPACacheManager() {
        return feedDataProvider.getPACacheManager();
    }

    @Override
    public IPriceAggregationDataProvider getPriceAggregationDataProvider() {
        return feedDataProvider.getPriceAggregationDataProvider();
    }

    @Override
    public IIntraperiodBarsGenerator getIntraperiodBarsGenerator() {
        return feedDataProvider.getIntraperiodBarsGenerator();
    }

    @Override
    public LocalCacheManager getLocalCacheManager() {
        return feedDataProvider.getLocalCacheManager();
    }

    @Override
    public void executeTask(Runnable task) {
        feedDataProvider.executeTask(task);
    }

    @Override
    public CurvesDataLoader.IntraperiodExistsPolicy getIntraperiodExistsPolicy() {
        return feedDataProvider.getIntraperiodExistsPolicy();
    }

    @Override
    public ITimeManager getTimeManager() {
        return feedDataProvider.getTimeManager();
    }

    @Override
    public FeedMetadataManager getFeedMetadataManager() {
        return feedMetadataManager;
    }

    /**
     * A runner whose data drives tests; each of its tests sets the time of its own provider item by
     * item, so this one keeps no producer.
     */
    public void addHTFeedProducer(AbstractStrategyRunner producer) {
    }

    public void removeHTFeedProducer(AbstractStrategyRunner producer) {
    }

    /**
     * The test's engine, which holds the orders the strategy's utilities work on.
     */
    public TesterCustodian getOrderUtils() {
        return custodian;
    }
}
