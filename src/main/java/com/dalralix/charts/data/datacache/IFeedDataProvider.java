package com.dalralix.charts.data.datacache;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.charts.data.datacache.intraperiod.IIntraperiodBarsGenerator;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.IPriceAggregationDataProvider;
import com.dalralix.charts.data.datacache.time.ITimeManager;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's access to the price feed and the history servers.
 */
public interface IFeedDataProvider {

    long getCurrentTime();

    /**
     * The listener receives the instrument's live ticks until it is unsubscribed.
     */
    void subscribeToLiveFeed(Instrument instrument, LiveFeedListener listener);

    void unsubscribeFromLiveFeed(Instrument instrument, LiveFeedListener listener);

    boolean isSubscribedToInstrument(Instrument instrument);

    /**
     * The last live tick, or null before the first one.
     */
    TickData getLastTick(Instrument instrument);

    /**
     * Time of the last tick, live or in the history; -1 when there is none.
     */
    long getLastTickTime(Instrument instrument);

    /**
     * The candle of the period that holds the current time, from the ticks so far; null when it
     * has none.
     */
    CandleData getInProgressCandle(Instrument instrument, Period period, OfferSide side);

    /**
     * Start of the first candle of the history; Long.MAX_VALUE when there is none.
     */
    long getTimeOfFirstCandle(Instrument instrument, Period period);

    /**
     * Time of the first tick of the history; Long.MAX_VALUE when there is none.
     */
    long getTimeOfFirstTick(Instrument instrument);

    void loadTicksDataSynched(Instrument instrument, long from, long to, LiveFeedListener listener,
            ILoadingProgressListener loadingProgress) throws DataCacheException;

    void loadCandlesFromToSynched(Instrument instrument, Period period, OfferSide side, Filter filter, long from,
            long to, LiveFeedListener listener, ILoadingProgressListener loadingProgress) throws DataCacheException;

    void loadCandlesDataBeforeAfterSynched(Instrument instrument, Period period, OfferSide side,
            int numberOfCandlesBefore, int numberOfCandlesAfter, long time, Filter filter, LiveFeedListener listener,
            ILoadingProgressListener loadingProgress) throws DataCacheException;

    /**
     * The last live tick, else the last tick of the history; null when there is none.
     */
    TickData getOrLoadLastTick(Instrument instrument);

    /**
     * The last tick at or before from and not before to; null when there is none.
     */
    TickData loadClosestToTimeTickSynched(Instrument instrument, long from, long to);

    /**
     * Ticks of the interval as the descriptor chooses them; a failure reaches the progress
     * listener.
     */
    void loadCustomTicksSynched(Instrument instrument, ICustomTicksLoadingDescriptor ticksLoadingDescriptor, long from,
            long to, LiveFeedListener listener, ILoadingProgressListener loadingProgress);

    /**
     * Candles whose start lies from from to to; a failure reaches the progress listener.
     */
    void loadCandlesData(Instrument instrument, Period period, OfferSide side, long from, long to,
            LiveFeedListener listener, ILoadingProgressListener loadingProgress);

    /**
     * The holiday schedules, or null when none is loaded.
     */
    ClientHolidayScheduleService getHolidayScheduleService();

    /**
     * The disk cache of price-aggregation bars.
     */
    IPACacheManager getPACacheManager();

    IPriceAggregationDataProvider getPriceAggregationDataProvider();

    /**
     * Keeps the price-aggregation bars in progress up to date with the live ticks.
     */
    IIntraperiodBarsGenerator getIntraperiodBarsGenerator();

    /**
     * The disk cache of ticks and candles, or null when they are not cached.
     */
    LocalCacheManager getLocalCacheManager();

    /**
     * Runs the task on a thread of the provider.
     */
    void executeTask(Runnable task);

    /**
     * What loads do with the data of the period in progress.
     */
    CurvesDataLoader.IntraperiodExistsPolicy getIntraperiodExistsPolicy();

    ITimeManager getTimeManager();

    /**
     * One manager per provider, so a first data time set through it is there for later readers.
     */
    FeedMetadataManager getFeedMetadataManager();

    /**
     * The candle in progress, loaded when it is not at hand.
     */
    default CandleData getInProgressCandleBlocking(Instrument instrument, Period period, OfferSide side)
            throws DataCacheException {
        return getInProgressCandle(instrument, period, side);
    }

    /**
     * As loadCandlesDataBeforeAfterSynched, on a thread of the provider; the end or failure of the
     * load reaches the progress listener. The master instrument's holidays would filter the candles.
     */
    default void loadCandlesDataBeforeAfter(Instrument instrument, Instrument masterInstrument, Period period,
            OfferSide side, int numberOfCandlesBefore, int numberOfCandlesAfter, long time, Filter filter,
            LiveFeedListener listener, ILoadingProgressListener loadingProgress) {
        executeTask(() -> {
            try {
                loadCandlesDataBeforeAfterSynched(instrument, period, side, numberOfCandlesBefore, numberOfCandlesAfter,
                        time, filter, listener, loadingProgress);
            } catch (DataCacheException e) {
                loadingProgress.loadingFinished(false, time, time, time, e);
            }
        });
    }

    /**
     * The listener's newCandle receives each candle of the period as it completes.
     */
    default void subscribeToPeriodNotifications(Instrument instrument, Period period, OfferSide side,
            LiveFeedListener listener) throws DataCacheException {
        throw new UnsupportedOperationException("No live candles from " + getClass().getSimpleName());
    }

    default void unsubscribeFromPeriodNotifications(Instrument instrument, Period period, OfferSide side,
            LiveFeedListener listener) {
    }

    /**
     * The listener's newCandle receives the candle in progress at each tick that changes it.
     */
    default void addInProgressCandleListener(Instrument instrument, Period period, OfferSide side,
            LiveFeedListener listener) {
        throw new UnsupportedOperationException("No live candles from " + getClass().getSimpleName());
    }

    default void removeInProgressCandleListener(Instrument instrument, Period period, OfferSide side,
            LiveFeedListener listener) {
    }

    /**
     * The time of the instrument's last tick, or the current time when it has none.
     */
    default long getCurrentTime(Instrument instrument) {
        long time = getLastTickTime(instrument);
        return time < 0 ? getCurrentTime() : time;
    }

    default FeedCommissionManager getFeedCommissionManager() {
        return new FeedCommissionManager();
    }

    /**
     * On a thread of the provider: the ask and bid candles of the seconds with ticks, numberOfSecondsBefore up to
     * the time and numberOfSecondsAfter after it, to the listener's newCandle, and their ticks to its newTick;
     * then the end or failure of the load to the progress listener.
     */
    default void loadTicksDataBeforeAfter(Instrument instrument, Instrument masterInstrument, int numberOfSecondsBefore,
            int numberOfSecondsAfter, long time, Filter filter, LiveFeedListener listener, ILoadingProgressListener loadingProgress) {
        executeTask(() -> {
            List<CandleData> asks = new ArrayList<>();
            List<CandleData> bids = new ArrayList<>();
            Throwable[] error = new Throwable[1];
            ILoadingProgressListener loads = new ILoadingProgressListener() {
                @Override
                public void dataLoaded(long start, long end, long currentPosition, String information) {
                }

                @Override
                public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition, Throwable e) {
                    error[0] = error[0] != null ? error[0] : e;
                }

                @Override
                public boolean stopJob() {
                    return loadingProgress.stopJob();
                }
            };
            LiveFeedListener collector = new LiveFeedListener() {
                @Override
                public void newTick(Instrument tickInstrument, TickData tick) {
                    listener.newTick(tickInstrument, tick);
                }

                @Override
                public void newCandle(Instrument candleInstrument, Period period, OfferSide side, long candleTime,
                        double open, double close, double low, double high, double vol) {
                    (side == OfferSide.ASK ? asks : bids).add(new CandleData(candleTime, open, close, low, high, vol));
                }
            };
            try {
                for (OfferSide side : OfferSide.values()) {
                    loadCandlesDataBeforeAfterSynched(instrument, Period.ONE_SEC, side, numberOfSecondsBefore,
                            numberOfSecondsAfter, time, filter, collector, loads);
                }
                if (!asks.isEmpty()) {
                    loadTicksDataSynched(instrument, asks.get(0).time, asks.get(asks.size() - 1).time
                            + Period.ONE_SEC.getInterval() - 1, collector, loads);
                }
                for (int i = 0; i < Math.min(asks.size(), bids.size()); i++) {
                    CandleData ask = asks.get(i);
                    CandleData bid = bids.get(i);
                    listener.newCandle(instrument, Period.ONE_SEC, OfferSide.ASK, ask.time, ask.open, ask.close, ask.low, ask.high, ask.vol);
                    listener.newCandle(instrument, Period.ONE_SEC, OfferSide.BID, bid.time, bid.open, bid.close, bid.low, bid.high, bid.vol);
                }
            } catch (DataCacheException | RuntimeException e) {
                error[0] = e;
            }
            loadingProgress.loadingFinished(error[0] == null, time, time, time, error[0]);
        });
    }
}
