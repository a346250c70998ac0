package com.dalralix.charts.data.datacache;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;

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

    long getTimeOfFirstCandle(Instrument instrument, Period period) throws DataCacheException;

    void loadTicksDataSynched(Instrument instrument, long from, long to, LiveFeedListener listener,
            ILoadingProgressListener loadingProgress) throws DataCacheException;

    void loadCandlesFromToSynched(Instrument instrument, Period period, OfferSide side, Filter filter, long from,
            long to, LiveFeedListener listener, ILoadingProgressListener loadingProgress) throws DataCacheException;

    void loadCandlesDataBeforeAfterSynched(Instrument instrument, Period period, OfferSide side,
            int numberOfCandlesBefore, int numberOfCandlesAfter, long time, Filter filter, LiveFeedListener listener,
            ILoadingProgressListener loadingProgress) throws DataCacheException;

    /**
     * The holiday schedules, or null when none is loaded.
     */
    ClientHolidayScheduleService getHolidayScheduleService();
}
