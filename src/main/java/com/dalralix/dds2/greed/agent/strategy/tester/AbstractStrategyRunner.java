package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.IOrder;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.impl.execution.ScienceWaitForUpdate;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.dds2.greed.agent.strategy.tester.data.AbstractHistoricalTesterDataItem;
import com.dalralix.dds2.greed.agent.strategy.tester.data.ITesterData;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.HistoricalTesterDataManager;
import com.dalralix.dds2.greed.agent.strategy.tester.listener.IInstrumentSubscriber;
import com.dalralix.dds2.greed.agent.strategy.tester.listener.TesterMouseEventsSupportManager;
import com.dalralix.dds2.greed.agent.strategy.tester.start.TesterStartContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Runs tests over one stream of historical data: its data manager loads the feed files once and
 * hands out the items in time order, and each item goes to every test the runner drives. Each test
 * has its own engine, context, account, history and report, and takes each item as a single test of
 * the tester client does.
 */
public abstract class AbstractStrategyRunner implements IStrategyRunner {
    public final long from;
    public final long to;
    public final ILoadingProgressListener progressListener;
    protected final IFeedDataProvider feedDataProvider;
    protected final Set<Instrument> instruments;
    protected final TesterFeedDataProvider testerFeedDataProvider;
    protected final HistoricalTesterDataManager dataManager;
    protected volatile boolean initialized;
    protected volatile long lastTickTime;
    public volatile boolean implementsOnBar = true;
    private final FeedDataListeners feedDataListeners = new FeedDataListeners();

    protected AbstractStrategyRunner(ICustomTicksLoadingDescriptor customTicksLoadingDescriptor, long from, long to,
            IFeedDataProvider feedDataProvider, Set<Instrument> instruments, Set<Instrument> instrumentsForConversion,
            ILoadingProgressListener progressListener, ExecutionControl executionControl,
            TesterFeedDataProvider testerFeedDataProvider, IInstrumentSubscriber instrumentSubscriber) {
        this.from = from;
        this.to = to;
        this.feedDataProvider = feedDataProvider;
        this.instruments = instruments;
        this.progressListener = progressListener;
        this.testerFeedDataProvider = testerFeedDataProvider;
        // One data manager serves all tests, so the feed files are loaded once whatever the number
        // of tests.
        this.dataManager = new HistoricalTesterDataManager(customTicksLoadingDescriptor, from, to, feedDataProvider,
                instruments, progressListener);
    }

    @Override
    public HistoricalTesterDataManager getDataManager() {
        return dataManager;
    }

    /**
     * The context of the test whose engine is given.
     */
    public abstract TesterConfig getContext(TesterCustodian engine);

    /**
     * A listener hears the items of its strategy's test only, not those of the runner's other tests.
     */
    @Override
    public void addFeedDataListener(IJFRunnable<?> strategy, IFeedDescriptor feedDescriptor, FeedDataListener listener) {
        feedDataListeners.add(strategy, feedDescriptor, listener);
    }

    @Override
    public void removeFeedDataListener(IJFRunnable<?> strategy, IFeedDescriptor feedDescriptor, FeedDataListener listener) {
        feedDataListeners.remove(strategy, feedDescriptor, listener);
    }

    @Override
    public boolean hasFeedDataListeners(IFeedDescriptor feedDescriptor) {
        return feedDataListeners.has(feedDescriptor);
    }

    @Override
    public void subscribeInstruments(TesterConfig context, Set<Instrument> instruments, boolean lock) {
        // Replaces the engine's active set rather than adding to it, so earlier instruments not
        // passed again become inactive.
        context.getEngine().setActiveInstruments(instruments);
    }

    @Override
    public void unsubscribeInstruments(TesterConfig context, Set<Instrument> instruments) {
        // Works on a copy, so the set the engine returned is not changed in place.
        Set<Instrument> remaining = new HashSet<>(context.getEngine().getActiveInstruments());
        remaining.removeAll(instruments);
        context.getEngine().setActiveInstruments(remaining);
    }

    @Override
    public IFeedDataProvider getFeedDataProvider() {
        // Strategies see the tester's provider, not the live provider that the runner loads first
        // ticks and data from.
        return testerFeedDataProvider;
    }

    /**
     * The last tick of each instrument before the start, from the hour before it.
     */
    protected Map<Instrument, ITick> getFirstTicks() {
        Map<Instrument, ITick> firstTicks = new HashMap<>();
        for (Instrument instrument : instruments) {
            // The arguments are one millisecond and one hour before the start. An instrument with
            // no tick found gets no entry, so callers must allow a missing key.
            TickData tick = feedDataProvider.loadClosestToTimeTickSynched(instrument, from - 1, from - TimeUnit.HOURS.toMillis(1));
            if (tick != null) {
                firstTicks.put(instrument, tick);
            }
        }
        return firstTicks;
    }

    /**
     * The next item of the stream; null when it has ended.
     */
    protected ITesterData getNextDataItem() {
        return dataManager.pollNextDataItem();
    }

    /**
     * Stops loading the data.
     */
    public void stopThreads(Throwable error) {
        // Loading stops for every test of the runner, since they share one data manager.
        dataManager.stopAllDataLoadings();
    }

    /**
     * The visual tester's pause and speed controls are not in the program: the data runs on.
     */
    protected void performExecutionControl(ITesterData dataItem) {
    }

    /**
     * Hands the item to the test of the engine: the engine takes the tick, then the strategy gets
     * onTick or onBar unless it waits for an order (callStrategy false). What the strategy throws
     * goes to the caller.
     */
    public void historyDataReceived(Instrument instrument, ITesterData dataItem, IStrategy strategy, ITesterReport testerReport,
            TesterHistory history, TesterCustodian engine, boolean callStrategy) throws JFException {
        // Items must be AbstractHistoricalTesterDataItem, or the cast throws. No extra listeners
        // are passed, and each strategy call runs at once on the calling thread.
        TesterStartContext.process((AbstractHistoricalTesterDataItem) dataItem, callStrategy, engine, getContext(engine), strategy,
                testerFeedDataProvider, feedDataListeners, Collections.emptyList(), (source, strategyCall) -> strategyCall.run());
    }

    public abstract void initBeforeRun();

    @Override
    public abstract TesterMouseEventsSupportManager getMouseEventsSupportManager();

    public abstract void runUntilChange(ScienceWaitForUpdate waitForUpdate, long timeout, TimeUnit unit);

    public abstract void runUntilChange(ScienceWaitForUpdate waitForUpdate, long timeout, TimeUnit unit,
            IOrder.State... expectedStates) throws JFException;

    public abstract boolean isStrategyThread();

    public abstract long perfStartTime();

    public abstract void perfStopTime(long perfStatTimeStart, PerfStats perfStats);
}
