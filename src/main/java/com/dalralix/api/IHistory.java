package com.dalralix.api;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedListener;

import java.util.List;

/**
 * Reads bars, ticks and price-aggregation bars of the past.
 */
public interface IHistory {

    long getTimeOfLastTick(Instrument instrument) throws JFException;

    /**
     * The instrument's last tick, or null when there is none.
     */
    ITick getLastTick(Instrument instrument) throws JFException;

    /**
     * Start of the bar of the period that holds the given time.
     */
    long getBarStart(Period period, long time) throws JFException;

    long getPreviousBarStart(Period period, long time) throws JFException;

    /**
     * The bar shift places back: 0 is the bar still forming, 1 the last completed one.
     */
    IBar getBar(Instrument instrument, Period period, OfferSide side, int shift) throws JFException;

    /**
     * Ticks are delivered to the listener rather than returned.
     */
    void readTicks(Instrument instrument, long from, long to, LoadingDataListener tickListener,
            LoadingProgressListener loadingProgress) throws JFException;

    /**
     * Takes a time range; the overload below takes bar counts around a time instead.
     */
    void readBars(Instrument instrument, Period period, OfferSide side, long from, long to,
            LoadingDataListener barListener, LoadingProgressListener loadingProgress) throws JFException;

    /**
     * Counts bars before and after the time. With Filter.WEEKENDS, weekend bars are left out of
     * the result.
     */
    void readBars(Instrument instrument, Period period, OfferSide side, Filter filter, int numberOfCandlesBefore,
            long time, int numberOfCandlesAfter, LoadingDataListener barListener,
            LoadingProgressListener loadingProgress) throws JFException;

    /**
     * The price-aggregation bar shift places back, 0 being the one still forming.
     */
    <T> T getFeedData(ITailoredFeedDescriptor<T> feedDescriptor, int shift) throws JFException;

    <T> void readFeedData(ITailoredFeedDescriptor<T> feedDescriptor, long from, long to,
            ITailoredFeedListener<T> feedListener, LoadingProgressListener loadingProgress) throws JFException;

    <T> void readFeedData(ITailoredFeedDescriptor<T> feedDescriptor, int numberOfFeedBarsBefore, long time,
            int numberOfFeedBarsAfter, ITailoredFeedListener<T> feedListener,
            LoadingProgressListener loadingProgress) throws JFException;

    /**
     * The orders of the instrument closed from from to to, both included, in the order they
     * closed.
     */
    List<IOrder> getOrdersHistory(Instrument instrument, long from, long to) throws JFException;

    /**
     * Delivers the orders of the instrument closed from from to to, both included.
     */
    void readOrdersHistory(Instrument instrument, long from, long to, LoadingOrdersListener ordersListener,
            LoadingProgressListener loadingProgress) throws JFException;
}
