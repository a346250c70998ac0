/*
 * Builds one running strategy's context. The constructor wires history, engine, console and utils
 * onto the task manager's client transport. Ticks of the subscribed instruments arrive from the
 * feed data provider through tickListener and are posted to the strategy. Feed subscriptions go
 * through the rate-data notification managers and are recorded in feedSubscriptions, so they can
 * later be ended by listener, or by listener and descriptor. release undoes the instrument and
 * feed subscriptions and stops the engine. stop leaves the actual shutdown to the client.
 */
package com.dalralix.api.impl.connect;

import com.dalralix.api.IAccount;
import com.dalralix.api.IConsole;
import com.dalralix.api.IContext;
import com.dalralix.api.IDataService;
import com.dalralix.api.IEngine;
import com.dalralix.api.IHistory;
import com.dalralix.api.IIndicators;
import com.dalralix.api.IReportService;
import com.dalralix.api.IJFRunnable;
import com.dalralix.api.ITimedData;
import com.dalralix.api.IUserInterface;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.JFUtils;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.FinancialBarFeedListenerWrapper;
import com.dalralix.api.feed.FinancialFeedListenerWrapper;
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
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.feed.util.TicksFeedDescriptor;
import com.dalralix.api.feed.util.TimePeriodAggregationFeedDescriptor;
import com.dalralix.api.impl.History;
import com.dalralix.api.impl.NotificationConsoleImpl;
import com.dalralix.api.indicators.Indicators;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.api.instrument.subscribe.InstrumentManager;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds2.greed.agent.indicator.AccountProvider;
import com.dalralix.dds2.greed.agent.strategy.notification.IStrategyNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.notification.StrategyRateDataNotificationFactory;
import com.dalralix.dds2.greed.util.JForexUtils;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The context of a running strategy: its engine and account, its ticks, feeds and tasks. The
 * services the client does not offer are null.
 */
class StrategyContext implements IContext {
    private static final Logger LOGGER = LoggerFactory.getLogger(StrategyContext.class);

    /**
     * Supplies the client, the process id, the processor and the posting of tasks; every part of
     * the context goes through it.
     */
    private final StrategyTaskManager taskManager;
    private final History history;
    /**
     * Hands the live ticks of the subscribed instruments to the strategy, on its thread.
     */
    private final LiveFeedListener tickListener = new LiveFeedListener() {
        @Override
        public void newTick(Instrument instrument, TickData tick) {
            // Each tick becomes one posted task that carries its own instrument and tick.
            taskManager.post(strategy -> strategy.onTick(instrument, tick));
        }

        // Candles are ignored here; bars reach the strategy only through the bar feed
        // subscriptions below.
        @Override
        public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open,
                double close, double low, double high, double vol) {
        }
    };
    /**
     * Never changed in place. Each set stores a new unmodifiable copy, so a set handed out earlier
     * stays as it was. It starts empty, so the first set subscribes every instrument it names.
     */
    private volatile Set<Instrument> subscribedInstruments = Collections.emptySet();
    private final EngineImpl engine;
    private final IConsole console;
    private final JFUtils utils;
    /**
     * Set once by release; nothing resets it.
     */
    private volatile boolean stopped;

    StrategyContext(StrategyTaskManager taskManager) {
        this.taskManager = taskManager;
        // History and engine use the same client transport.
        this.history = new History(FeedDataProvider.getDefaultInstance(), taskManager.getClient().getTransport());
        this.engine = new EngineImpl(taskManager, taskManager.getClient().getTransport());
        this.console = new NotificationConsoleImpl(NotificationUtilsProvider.getNotificationUtils());
        this.utils = new JForexUtils(history, this, engine);
    }

    /**
     * Stops the strategy as the client does, on a thread of its own, as it waits for the
     * strategy's thread to run onStop.
     */
    @Override
    public void stop() {
        // The thread is a daemon, so a stop still waiting does not keep the JVM alive. Its name
        // carries the process id.
        Thread thread = new Thread(() -> taskManager.getClient().stopStrategy(taskManager.getProcessId()),
                "Stop strategy " + taskManager.getProcessId());
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Ends the strategy's use of the servers.
     */
    void release() {
        // Set first, so isStopped is already true while the rest of release runs.
        stopped = true;
        // Removes tickListener from every previously subscribed instrument and tells the
        // instrument manager that this strategy's set is now empty.
        setSubscribedInstruments(Collections.emptySet());
        // the instruments no one else uses are unsubscribed
        InstrumentManager instrumentManager = taskManager.getClient().getInstrumentManager();
        // The runnable's recorded instruments are copied before the next line removes that record.
        instrumentManager.unsubscribeFromSDK(taskManager, Collections.emptySet(),
                new HashSet<>(instrumentManager.getInstrumentsSubscribedByRunnable(taskManager)), null);
        instrumentManager.removeInstrumentsSubscribedByRunnable(taskManager);
        // The list is iterated over a snapshot, so the removals made by unsubscribe do not disturb
        // the loop. A listener met a second time finds nothing left, because its first call ended
        // all its subscriptions.
        for (FeedSubscription subscription : feedSubscriptions) {
            unsubscribe(subscription.listener, null);
        }
        // The engine is stopped only after the feeds have been ended.
        engine.stop();
    }

    @Override
    public IEngine getEngine() {
        return engine;
    }

    @Override
    public IConsole getConsole() {
        return console;
    }

    @Override
    public IAccount getAccount() {
        // Read from AccountProvider at each call; the context keeps no account of its own.
        return AccountProvider.getAccount();
    }

    @Override
    public IDataService getDataService() {
        return null;
    }

    @Override
    public IHistory getHistory() {
        return history;
    }

    /**
     * Read and written only inside the synchronized getter, so it needs no volatile.
     */
    private Indicators indicators;

    /**
     * The indicators over the context's history, made at the first call.
     */
    @Override
    public synchronized IIndicators getIndicators() {
        // Because the getter is synchronized, two threads calling first at the same time get the
        // same instance.
        if (indicators == null) {
            indicators = new Indicators(history);
        }
        return indicators;
    }

    @Override
    public IReportService getReportService() {
        return null;
    }

    @Override
    public IUserInterface getUserInterface() {
        return null;
    }

    @Override
    public JFUtils getUtils() {
        return utils;
    }

    @Override
    public <T> Future<T> executeTask(Callable<T> callable) {
        // Returns the future without waiting for the task.
        return taskManager.executeTask(callable);
    }

    @Override
    public synchronized void setSubscribedInstruments(Set<Instrument> instruments) {
        // The method is synchronized, so two concurrent calls cannot both compute their
        // differences against the same previous set.
        Set<Instrument> previous = subscribedInstruments;
        // Copied, so later changes to the caller's set have no effect here.
        subscribedInstruments = Collections.unmodifiableSet(new HashSet<>(instruments));
        // the quotes come once the server has answered the subscription
        taskManager.getClient().getInstrumentManager().setSubscribedInstruments(taskManager, subscribedInstruments, true);
        // The live-feed listeners change only after the instrument manager has been told the new
        // set.
        FeedDataProvider feedDataProvider = FeedDataProvider.getDefaultInstance();
        // Only the difference is applied. Going from {EURUSD, GBPUSD} to {GBPUSD, USDJPY} removes
        // the listener from EURUSD and adds it to USDJPY; GBPUSD is left alone, so it keeps a
        // single registration.
        for (Instrument instrument : previous) {
            if (!subscribedInstruments.contains(instrument)) {
                feedDataProvider.unsubscribeFromLiveFeed(instrument, tickListener);
            }
        }
        for (Instrument instrument : subscribedInstruments) {
            if (!previous.contains(instrument)) {
                feedDataProvider.subscribeToLiveFeed(instrument, tickListener);
            }
        }
    }

    /**
     * The feed subscribes at once, so the subscription is done when the call returns either way.
     */
    @Override
    public void setSubscribedInstruments(Set<Instrument> instruments, boolean lock) {
        // The lock flag is ignored.
        setSubscribedInstruments(instruments);
    }

    @Override
    public Set<Instrument> getSubscribedInstruments() {
        // Returns the stored unmodifiable set itself; a later set replaces it rather than changing
        // it.
        return subscribedInstruments;
    }

    /**
     * A feed the strategy subscribed to: the listener and, for subscribeToFeed, the descriptor it
     * gave, and the end of the subscription.
     */
    private static final class FeedSubscription {
        /**
         * The listener as the strategy gave it. It is the key unsubscribe matches, and it can
         * differ from the adapter the manager received.
         */
        final Object listener;
        /**
         * Null for the per-type subscribe methods, so unsubscribing with a descriptor never ends
         * those subscriptions.
         */
        final IFeedDescriptor feedDescriptor;
        /**
         * Captures the strategy and the exact listener the manager received, since adapters are
         * made per call and could not be rebuilt equal.
         */
        final Runnable unsubscribe;

        FeedSubscription(Object listener, IFeedDescriptor feedDescriptor, Runnable unsubscribe) {
            this.listener = listener;
            this.feedDescriptor = feedDescriptor;
            this.unsubscribe = unsubscribe;
        }
    }

    /**
     * A copy-on-write list lets unsubscribe remove entries while iterating over a snapshot.
     */
    private final List<FeedSubscription> feedSubscriptions = new CopyOnWriteArrayList<>();
    /**
     * Failures in feed delivery are only logged, with the process id and the source.
     */
    private final IStrategyExceptionHandler exceptionHandler = (processId, source, t) ->
            LOGGER.error("Strategy " + processId + " failed in " + source + ": " + t, t);

    /**
     * Subscribes the manager's listener live, through the strategy's processor, and records it
     * under the listener and descriptor the strategy gave.
     */
    private <L, FD extends IFeedDescriptor> void subscribe(Object listener, IFeedDescriptor feedDescriptor,
            IStrategyNotificationManager<L, ?, FD> manager, FD managerDescriptor, L managerListener) {
        JFRunnableProcessor<IContext, ?> processor = taskManager.getProcessor();
        IJFRunnable<?> strategy = processor.getJfRunnable();
        // The manager subscription comes first. If it throws, nothing is recorded in
        // feedSubscriptions.
        manager.subscribeToBarsFeed(strategy, managerDescriptor, managerListener, exceptionHandler, taskManager, processor, null);
        feedSubscriptions.add(new FeedSubscription(listener, feedDescriptor, () -> manager.unsubscribeFromBarsFeed(strategy, managerListener)));
    }

    /**
     * Ends the subscriptions of the listener; of the descriptor only, when one is given.
     */
    private void unsubscribe(Object listener, IFeedDescriptor feedDescriptor) {
        for (FeedSubscription subscription : feedSubscriptions) {
            // With no descriptor, every entry of the listener matches, including a listener
            // subscribed twice. With a descriptor, only entries recorded with an equal descriptor
            // match.
            if (subscription.listener.equals(listener) && (feedDescriptor == null || feedDescriptor.equals(subscription.feedDescriptor))) {
                // The entry is removed before its manager subscription is ended.
                feedSubscriptions.remove(subscription);
                subscription.unsubscribe.run();
            }
        }
    }

    @Override
    public void subscribeToTicksFeed(Instrument instrument, ITickFeedListener listener) {
        // The strategy's listener serves both as the key and as the manager's listener.
        subscribe(listener, null, StrategyRateDataNotificationFactory.getInstance().getTickNotificationManager(),
                new TicksFeedDescriptor(instrument), listener);
    }

    /**
     * A financial tick listener has nothing to be called with, as in a test.
     */
    @Override
    public void subscribeToTicksFeed(IFinancialInstrument financialInstrument, IFinancialTickFeedListener listener) {
    }

    @Override
    public void unsubscribeFromTicksFeed(ITickFeedListener listener) {
        unsubscribe(listener, null);
    }

    @Override
    public void unsubscribeFromTicksFeed(IFinancialTickFeedListener listener) {
    }

    @Override
    public void subscribeToBarsFeed(Instrument instrument, Period period, OfferSide offerSide, IBarFeedListener listener) {
        subscribe(listener, null, StrategyRateDataNotificationFactory.getInstance().getCandleNotificationManager(),
                new TimePeriodAggregationFeedDescriptor(instrument, period, offerSide), listener);
    }

    @Override
    public void subscribeToBarsFeed(IFinancialInstrument financialInstrument, Period period, OfferSide offerSide,
            IFinancialBarFeedListener listener) {
        // The cast needs the financial instrument to be an Instrument. The wrapper, not the
        // strategy's listener, is recorded as the key.
        subscribeToBarsFeed((Instrument) financialInstrument, period, offerSide, new FinancialBarFeedListenerWrapper(listener));
    }

    @Override
    public void unsubscribeFromBarsFeed(IBarFeedListener listener) {
        unsubscribe(listener, null);
    }

    @Override
    public void unsubscribeFromBarsFeed(IFinancialBarFeedListener listener) {
        // A new wrapper finds the subscription only if it equals the wrapper recorded at subscribe
        // time.
        unsubscribe(new FinancialBarFeedListenerWrapper(listener), null);
    }

    @Override
    public void subscribeToRangeBarFeed(Instrument instrument, OfferSide offerSide, PriceRange priceRange, IRangeBarFeedListener listener) {
        // The adapter ignores the descriptor it receives and passes back the instrument, side and
        // range captured here.
        subscribe(listener, null, StrategyRateDataNotificationFactory.getInstance().getPriceRangeNotificationManager(),
                new RangeBarFeedDescriptor(instrument, priceRange, offerSide),
                (IFeedRangeBarListener) (descriptor, bar) -> listener.onBar(instrument, offerSide, priceRange, bar));
    }

    @Override
    public void unsubscribeFromRangeBarFeed(IRangeBarFeedListener listener) {
        unsubscribe(listener, null);
    }

    @Override
    public void subscribeToPointAndFigureFeed(Instrument instrument, OfferSide offerSide, PriceRange priceRange,
            ReversalAmount reversalAmount, IPointAndFigureFeedListener listener) {
        subscribe(listener, null, StrategyRateDataNotificationFactory.getInstance().getPointAndFigureNotificationManager(),
                new PointAndFigureFeedDescriptor(instrument, priceRange, reversalAmount, offerSide),
                (IFeedPointAndFigureListener) (descriptor, bar) -> listener.onBar(instrument, offerSide, priceRange, reversalAmount, bar));
    }

    @Override
    public void unsubscribeFromPointAndFigureFeed(IPointAndFigureFeedListener listener) {
        unsubscribe(listener, null);
    }

    @Override
    public void subscribeToTickBarFeed(Instrument instrument, OfferSide offerSide, TickBarSize tickBarSize, ITickBarFeedListener listener) {
        subscribe(listener, null, StrategyRateDataNotificationFactory.getInstance().getTickBarNotificationManager(),
                new TickBarFeedDescriptor(instrument, tickBarSize, offerSide),
                (IFeedTickBarListener) (descriptor, bar) -> listener.onBar(instrument, offerSide, tickBarSize, bar));
    }

    @Override
    public void unsubscribeFromTickBarFeed(ITickBarFeedListener listener) {
        unsubscribe(listener, null);
    }

    @Override
    public void subscribeToRenkoBarFeed(Instrument instrument, OfferSide offerSide, PriceRange brickSize, IRenkoBarFeedListener listener) {
        subscribe(listener, null, StrategyRateDataNotificationFactory.getInstance().getRenkoNotificationManager(),
                new RenkoFeedDescriptor(instrument, brickSize, offerSide),
                (IFeedRenkoListener) (descriptor, bar) -> listener.onBar(instrument, offerSide, brickSize, bar));
    }

    @Override
    public void unsubscribeFromRenkoBarFeed(IRenkoBarFeedListener listener) {
        unsubscribe(listener, null);
    }

    /**
     * The descriptor is made from the feed info, as in a test.
     */
    @Override
    public void subscribeToFeed(IFeedInfo feedInfo, IFinancialFeedListener financialfeedListener) {
        // The financial instrument must be an Instrument for the cast to succeed. The wrapper,
        // made new here, becomes the key.
        subscribeToFeed(new FeedDescriptor(feedInfo.getDataType(), (Instrument) feedInfo.getFinancialInstrument(), feedInfo.getPeriod(),
                feedInfo.getOfferSide(), feedInfo.getPriceRange(), feedInfo.getReversalAmount(), feedInfo.getTickBarSize(),
                feedInfo.getFilter()), new FinancialFeedListenerWrapper(financialfeedListener));
    }

    @Override
    public void subscribeToFeed(IFeedDescriptor feedDescriptor, IFeedListener feedListener) {
        // The feed listener is both the key and the receiver of the items.
        subscribeToFeed(feedListener, feedDescriptor, feedListener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ITimedData> void subscribeToFeed(ITailoredFeedDescriptor<T> feedDescriptor, ITailoredFeedListener<T> feedListener) {
        // The key is the tailored listener, not the adapter lambda, so unsubscribeFromFeed with
        // that listener finds the subscription.
        subscribeToFeed(feedListener, feedDescriptor, (descriptor, data) -> feedListener.onFeedData(feedDescriptor, (T) data));
    }

    /**
     * Subscribes the feed listener to the feed of the descriptor's kind, with the descriptor of
     * that kind made from it; the listener receives the items with the descriptor given.
     */
    private void subscribeToFeed(Object listener, IFeedDescriptor fd, IFeedListener feedListener) {
        StrategyRateDataNotificationFactory factory = StrategyRateDataNotificationFactory.getInstance();
        Instrument instrument = fd.getInstrument();
        OfferSide side = fd.getOfferSide();
        // Each case builds the manager's descriptor from fd, and its adapter hands fd, not the
        // manager's descriptor, to the listener. For TICKS only the instrument is used, and the
        // offer side is ignored.
        switch (fd.getDataType()) {
            case TICKS:
                subscribe(listener, fd, factory.getTickNotificationManager(), new TicksFeedDescriptor(instrument),
                        (ITickFeedListener) (i, tick) -> feedListener.onFeedData(fd, tick));
                break;
            case TIME_PERIOD_AGGREGATION:
                subscribe(listener, fd, factory.getCandleNotificationManager(),
                        new TimePeriodAggregationFeedDescriptor(instrument, fd.getPeriod(), side),
                        (IBarFeedListener) (i, period, offerSide, bar) -> feedListener.onFeedData(fd, bar));
                break;
            case TICK_BAR:
                // Unlike subscribeToTickBarFeed, this descriptor also carries the period from fd.
                subscribe(listener, fd, factory.getTickBarNotificationManager(),
                        new TickBarFeedDescriptor(instrument, fd.getTickBarSize(), side, fd.getPeriod()),
                        (IFeedTickBarListener) (descriptor, bar) -> feedListener.onFeedData(fd, bar));
                break;
            case PRICE_RANGE_AGGREGATION:
                subscribe(listener, fd, factory.getPriceRangeNotificationManager(),
                        new RangeBarFeedDescriptor(instrument, fd.getPriceRange(), side, fd.getPeriod(), fd.getDataInterpolationDescriptor()),
                        (IFeedRangeBarListener) (descriptor, bar) -> feedListener.onFeedData(fd, bar));
                break;
            case POINT_AND_FIGURE:
                subscribe(listener, fd, factory.getPointAndFigureNotificationManager(),
                        new PointAndFigureFeedDescriptor(instrument, fd.getPriceRange(), fd.getReversalAmount(), side, fd.getTimeSession(),
                                fd.getCalculationMethod(), fd.getPeriod()),
                        (IFeedPointAndFigureListener) (descriptor, bar) -> feedListener.onFeedData(fd, bar));
                break;
            case RENKO:
                subscribe(listener, fd, factory.getRenkoNotificationManager(),
                        new RenkoFeedDescriptor(instrument, fd.getPriceRange(), side, fd.getTimeSession(), fd.getCreationPoint(), fd.getPeriod(),
                                fd.getRenkoType()),
                        (IFeedRenkoListener) (descriptor, bar) -> feedListener.onFeedData(fd, bar));
                break;
            case LINE_BREAK:
                subscribe(listener, fd, factory.getNLineBreakNotificationManager(),
                        new LineBreakFeedDescriptor(instrument, side, fd.getTimeSession(), fd.getCreationPoint(), fd.getLineBreakLookback(),
                                fd.getPeriod()),
                        (IFeedLineBreakListener) (descriptor, bar) -> feedListener.onFeedData(fd, bar));
                break;
            case KAGI:
                subscribe(listener, fd, factory.getKagiNotificationManager(),
                        new KagiFeedDescriptor(instrument, side, fd.getPriceRange(), fd.getTimeSession(), fd.getCreationPoint(), fd.getPeriod()),
                        (IFeedKagiListener) (descriptor, bar) -> feedListener.onFeedData(fd, bar));
                break;
            default:
                // The throw comes before any subscription is made or recorded.
                throw new IllegalArgumentException("Unsupported data type " + fd.getDataType());
        }
    }

    @Override
    public void unsubscribeFromFeed(IFeedListener feedListener) {
        unsubscribe(feedListener, null);
    }

    @Override
    public void unsubscribeFromFeed(IFeedListener feedListener, IFeedDescriptor feedDescriptor) {
        // Ends only the entries recorded with an equal descriptor, which only subscribeToFeed
        // records.
        unsubscribe(feedListener, feedDescriptor);
    }

    @Override
    public <T extends ITimedData> void unsubscribeFromFeed(ITailoredFeedListener<T> feedListener) {
        unsubscribe(feedListener, null);
    }

    @Override
    public <T extends ITimedData> void unsubscribeFromFeed(ITailoredFeedListener<T> feedListener, ITailoredFeedDescriptor<T> feedDescriptor) {
        unsubscribe(feedListener, feedDescriptor);
    }
}
