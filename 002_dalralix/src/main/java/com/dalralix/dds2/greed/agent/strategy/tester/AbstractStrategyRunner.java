package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IOrder;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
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

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Runs tests over one stream of historical data: its data manager loads the feed files once and
 * hands out the items in time order, and each item goes to every test the runner drives. Each test
 * is a TesterStartContext, as a single test of the tester client is, with its own engine, account,
 * history and report.
 */
public abstract class AbstractStrategyRunner {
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
    private final Map<TesterCustodian, TesterStartContext> tests = new ConcurrentHashMap<>();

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
        this.dataManager = new HistoricalTesterDataManager(customTicksLoadingDescriptor, from, to, feedDataProvider,
                instruments, progressListener);
    }

    public HistoricalTesterDataManager getDataManager() {
        return dataManager;
    }

    /**
     * A test that this runner's data drives; its engine tells it apart.
     */
    public void addTest(TesterCustodian engine, TesterStartContext test) {
        tests.put(engine, test);
    }

    /**
     * The last tick of each instrument before the start, from the hour before it.
     */
    protected Map<Instrument, ITick> getFirstTicks() {
        Map<Instrument, ITick> firstTicks = new HashMap<>();
        for (Instrument instrument : instruments) {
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
        dataManager.stopAllDataLoadings();
    }

    /**
     * The visual tester's pause and speed controls are not in the program: the data runs on.
     */
    protected void performExecutionControl(ITesterData dataItem) {
    }

    /**
     * Hands the item to the test of the engine: the engine takes the tick, then the strategy gets
     * onTick or onBar unless it waits for an order (callStrategy false).
     */
    public void historyDataReceived(Instrument instrument, ITesterData dataItem, IStrategy strategy, ITesterReport testerReport,
            TesterHistory history, TesterCustodian engine, boolean callStrategy) throws JFException {
        tests.get(engine).process((AbstractHistoricalTesterDataItem) dataItem, callStrategy);
    }

    public abstract void initBeforeRun();

    public abstract TesterMouseEventsSupportManager getMouseEventsSupportManager();

    public abstract void runUntilChange(ScienceWaitForUpdate waitForUpdate, long timeout, TimeUnit unit);

    public abstract void runUntilChange(ScienceWaitForUpdate waitForUpdate, long timeout, TimeUnit unit,
            IOrder.State... expectedStates) throws JFException;

    public abstract boolean isStrategyThread();

    public abstract long perfStartTime();

    public abstract void perfStopTime(long perfStatTimeStart, PerfStats perfStats);
}
