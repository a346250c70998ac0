/*
 * Gathers what a running strategy uses: services for orders, history, indicators, reports and
 * output; stopping; the instruments whose ticks arrive; and subscriptions to feeds of ticks, time
 * bars and price-aggregation bars. Each kind of feed pairs a subscribe call with an unsubscribe
 * call that takes the same listener, so the listener must be kept to end its subscription.
 * Overloads that take an IFinancialInstrument or an IFeedInfo pair with the financial listeners;
 * the others take an Instrument or a feed descriptor.
 */
package com.dalralix.api;

import com.dalralix.api.feed.IBarFeedListener;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IFeedInfo;
import com.dalralix.api.feed.IFeedListener;
import com.dalralix.api.feed.IFinancialBarFeedListener;
import com.dalralix.api.feed.IFinancialFeedListener;
import com.dalralix.api.feed.IFinancialTickFeedListener;
import com.dalralix.api.feed.IPointAndFigureFeedListener;
import com.dalralix.api.feed.IRangeBarFeedListener;
import com.dalralix.api.feed.IRenkoBarFeedListener;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedListener;
import com.dalralix.api.feed.ITickBarFeedListener;
import com.dalralix.api.feed.ITickFeedListener;
import com.dalralix.api.instrument.IFinancialInstrument;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * What a running strategy reaches the client through.
 */
public interface IContext {

    IEngine getEngine();

    IConsole getConsole();

    IAccount getAccount();

    IDataService getDataService();

    IHistory getHistory();

    IIndicators getIndicators();

    IReportService getReportService();

    IUserInterface getUserInterface();

    JFUtils getUtils();

    /**
     * Runs the callable on the strategy's thread.
     */
    /**
     * Stops the strategy.
     */
    void stop();

    /**
     * Lets the strategy's code check whether stop has already taken effect.
     */
    boolean isStopped();

    <T> Future<T> executeTask(Callable<T> callable);

    /**
     * Replaces the instruments whose ticks the strategy receives; the set is copied.
     */
    void setSubscribedInstruments(Set<Instrument> instruments);

    /**
     * With lock, the subscription is done when the call returns.
     */
    void setSubscribedInstruments(Set<Instrument> instruments, boolean lock);

    /**
     * The instruments last set; since setSubscribedInstruments copies its argument, later changes
     * to the caller's set do not reach this one.
     */
    Set<Instrument> getSubscribedInstruments();

    /*
     * Feeds: each completed item of a subscribed feed reaches the listener on the strategy's
     * thread; an unsubscribe removes every subscription of the listener (of the descriptor, when
     * one is given).
     */

    void subscribeToTicksFeed(Instrument instrument, ITickFeedListener listener);

    /**
     * Instrument implements IFinancialInstrument, so the listener's type decides which overload is
     * chosen.
     */
    void subscribeToTicksFeed(IFinancialInstrument financialInstrument, IFinancialTickFeedListener listener);

    void unsubscribeFromTicksFeed(ITickFeedListener listener);

    void unsubscribeFromTicksFeed(IFinancialTickFeedListener listener);

    /**
     * Time bars of the given period, built from one offer side.
     */
    void subscribeToBarsFeed(Instrument instrument, Period period, OfferSide offerSide, IBarFeedListener listener);

    void subscribeToBarsFeed(IFinancialInstrument financialInstrument, Period period, OfferSide offerSide, IFinancialBarFeedListener listener);

    void unsubscribeFromBarsFeed(IBarFeedListener listener);

    void unsubscribeFromBarsFeed(IFinancialBarFeedListener listener);

    void subscribeToFeed(IFeedInfo feedInfo, IFinancialFeedListener financialfeedListener);

    void subscribeToFeed(IFeedDescriptor feedDescriptor, IFeedListener feedListener);

    /**
     * Drops every subscription of the listener; the two-argument form below keeps those of other
     * descriptors.
     */
    void unsubscribeFromFeed(IFeedListener feedListener);

    void unsubscribeFromFeed(IFeedListener feedListener, IFeedDescriptor feedDescriptor);

    <T extends ITimedData> void subscribeToFeed(ITailoredFeedDescriptor<T> feedDescriptor, ITailoredFeedListener<T> feedListener);

    <T extends ITimedData> void unsubscribeFromFeed(ITailoredFeedListener<T> feedListener);

    <T extends ITimedData> void unsubscribeFromFeed(ITailoredFeedListener<T> feedListener, ITailoredFeedDescriptor<T> feedDescriptor);

    /**
     * The price-aggregation feeds each take an offer side and the size that closes a bar (a price
     * range, a tick count or a brick size), with a reversal amount as well for point and figure.
     */
    void subscribeToRangeBarFeed(Instrument instrument, OfferSide offerSide, PriceRange priceRange, IRangeBarFeedListener listener);

    void unsubscribeFromRangeBarFeed(IRangeBarFeedListener listener);

    void subscribeToPointAndFigureFeed(Instrument instrument, OfferSide offerSide, PriceRange priceRange, ReversalAmount reversalAmount,
            IPointAndFigureFeedListener listener);

    void unsubscribeFromPointAndFigureFeed(IPointAndFigureFeedListener listener);

    void subscribeToTickBarFeed(Instrument instrument, OfferSide offerSide, TickBarSize tickBarSize, ITickBarFeedListener listener);

    void unsubscribeFromTickBarFeed(ITickBarFeedListener listener);

    void subscribeToRenkoBarFeed(Instrument instrument, OfferSide offerSide, PriceRange brickSize, IRenkoBarFeedListener listener);

    void unsubscribeFromRenkoBarFeed(IRenkoBarFeedListener listener);
}
