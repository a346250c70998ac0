package com.dalralix.dds2.greed.agent.strategy.tester.start;

import com.dalralix.api.IBar;
import com.dalralix.api.IJFRunnable;
import com.dalralix.api.IOrder;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.impl.StrategyDependencyProvider;
import com.dalralix.api.impl.StrategyEventsCallback;
import com.dalralix.api.impl.connect.TesterClientImpl;
import com.dalralix.api.system.IStrategyExceptionHandler.Source;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.api.system.ISystemListener;
import com.dalralix.api.system.ITesterEvent;
import com.dalralix.api.system.ITesterReportData;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds2.greed.agent.strategy.tester.ExecutionControl;
import com.dalralix.dds2.greed.agent.strategy.tester.FeedDataListeners;
import com.dalralix.dds2.greed.agent.strategy.tester.ITesterReport;
import com.dalralix.dds2.greed.agent.strategy.tester.InstrumentReportData;
import com.dalralix.dds2.greed.agent.strategy.tester.IStrategyRunner;
import com.dalralix.dds2.greed.agent.strategy.tester.StrategyDataStorageImpl;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterAccount;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterChartData;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterConfig;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterCustodian;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterEvent;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterOrdersProvider;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterReport;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterReportData;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterReportWriter;
import com.dalralix.dds2.greed.agent.strategy.tester.data.AbstractHistoricalTesterDataItem;
import com.dalralix.dds2.greed.agent.strategy.tester.data.HistoricalTesterDataItemPair;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.HistoricalTesterDataManager;
import com.dalralix.dds2.greed.agent.strategy.tester.listener.TesterMouseEventsSupportManager;
import com.dalralix.dds2.greed.strategy.ErrorHelper;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one test on a thread of its own: takes the time-ordered items of the test's data manager,
 * hands each tick to the custodian and then to the strategy's onTick, each ask/bid candle pair to
 * its onBar, and writes the report when the data ends or the test is canceled.
 */
public class TesterStartContext implements IStrategyRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger(TesterStartContext.class);

    final long processId;
    final IStrategy strategy;
    final TesterLoadingProgressListener loadingProgressListener;
    final TesterReportFiles testerReportData = new TesterReportFiles();
    private final TesterAccount account;
    private final TesterData testerData;
    private final ISystemListener systemListener;
    private volatile Set<Instrument> subscribedInstruments;
    private IStrategyExceptionHandler exceptionHandler;
    private final TesterReport testerReport;
    private final TesterCustodian custodian;
    private HistoricalTesterDataManager dataManager;
    final TesterFeedDataProvider testerFeedDataProvider;
    private Map<Instrument, TesterChartData> testerChartsData;
    private StrategyDataStorageImpl strategyDataStorage;
    /**
     * The strategy's context in the test.
     */
    private TesterConfig context;
    private ExecutionControl executionControl = new ExecutionControl();
    private final TesterMouseEventsSupportManager mouseEventsSupportManager = new TesterMouseEventsSupportManager();
    private final FeedDataListeners feedDataListeners = new FeedDataListeners();
    private Thread thread;
    /**
     * Whether the test or its strategy threw; such a test is not canceled by the user.
     */
    private volatile boolean failed;
    /**
     * The test while it runs on its thread; null before and after.
     */
    volatile TesterStartContext strategyTesterRunner;
    private final List<StrategyEventsCallback> strategyEventsCallbacks = new CopyOnWriteArrayList<>();

    public TesterStartContext(TesterAccount account, long processId, LoadingProgressListener testerProgressListener,
            IStrategy strategy, TesterData testerData, ISystemListener systemListener) {
        this.account = account;
        this.processId = processId;
        this.strategy = strategy;
        this.testerData = testerData;
        this.systemListener = systemListener;
        this.loadingProgressListener = new TesterLoadingProgressListener(testerProgressListener);
        this.subscribedInstruments = testerData.getSubscribedInstruments();
        // the engine and the feed provider exist before the test starts, as a visual test's
        // charts are opened over the provider first
        this.testerReport = new TesterReport(strategy.getClass().getSimpleName(), testerData.getFrom(), testerData.getTo(),
                account.getInitialDeposit(), 2);
        this.custodian = new TesterCustodian(account, testerReport,
                message -> post(() -> {
                    call(Source.ON_MESSAGE, () -> strategy.onMessage(message));
                    strategyEventsCallbacks.forEach(callback -> callback.onMessage(message));
                }),
                () -> post(() -> {
                    call(Source.ON_ACCOUNT_INFO, () -> strategy.onAccount(account));
                    strategyEventsCallbacks.forEach(callback -> callback.onAccount(account));
                }));
        this.testerFeedDataProvider = new TesterFeedDataProvider(FeedDataProvider.getDefaultInstance(), custodian,
                testerData.getSubscribedInstruments());
    }

    /**
     * A test of the tester client's TesterStrategies, over the client's data as they stand now.
     */
    public TesterStartContext(TesterClientImpl testerClient, TesterAccount account, long processId,
            LoadingProgressListener testerProgressListener, TesterExecutionControl testerExecutionControl, IStrategy strategy,
            TesterData testerData, boolean writeHTDataToFiles, boolean eventLogEnabled, ISystemListener systemListener) {
        this(account, processId, testerProgressListener, strategy, copyOf(testerData), systemListener);
    }

    private static TesterData copyOf(TesterData testerData) {
        TesterData copy = new TesterData();
        copy.setSubscribedInstruments(testerData.getSubscribedInstruments());
        copy.setDataInterval(testerData.getTicksLoadingDescriptor(), testerData.getFrom(), testerData.getTo());
        return copy;
    }

    /**
     * Where the report of a finished test is.
     */
    static class TesterReportFiles {
        volatile File reportFile;
        volatile ITesterReportData apiReportData;
    }

    public long getProcessId() {
        return processId;
    }

    public IStrategy getStrategy() {
        return strategy;
    }

    /**
     * Starts the test and returns at once.
     */
    public synchronized void startTest(IStrategyExceptionHandler exceptionHandler, List<String[]> strategyParameters) {
        if (thread != null) {
            throw new IllegalStateException("Test " + processId + " is already started");
        }
        testerReport.parameterValues = strategyParameters;
        prepare(exceptionHandler);
        strategyTesterRunner = this;
        thread = new Thread(this::run, "Tester " + processId);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Starts the test under the execution control given, and returns at once.
     */
    public void startTest(ExecutionControl executionControl, Map<Instrument, TesterChartData> testerChartsData,
            IStrategyExceptionHandler exceptionHandler, boolean processingStatsEnabled, List<String[]> strategyParameters,
            StrategyDataStorageImpl strategyDataStorage) {
        this.executionControl = executionControl;
        this.testerChartsData = testerChartsData;
        this.strategyDataStorage = strategyDataStorage;
        startTest(exceptionHandler, strategyParameters);
    }

    /**
     * The callback gets what the strategy gets: ticks, bars, messages and account updates.
     */
    public void addStrategyEventsCallback(StrategyEventsCallback strategyEventsCallback) {
        strategyEventsCallbacks.add(strategyEventsCallback);
    }

    /**
     * Builds the test's context, which makes the history, indicators and report service.
     */
    private void prepare(IStrategyExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler != null ? exceptionHandler : new DefaultStrategyExceptionHandler(this);
        testerReport.setTesterCustodianData(custodian);
        custodian.setActiveInstruments(subscribedInstruments);
        context = new TesterConfig(custodian, NotificationUtilsProvider.getNotificationUtils(), false, testerChartsData, executionControl,
                new TesterOrdersProvider(), loadingProgressListener, this, account, strategy, FeedDataProvider.getDefaultInstance(),
                null, testerFeedDataProvider, null, testerReport);
        executionControl.setExecuting(true);
    }

    public TesterConfig getContext() {
        return context;
    }

    /**
     * Cancels the test; it ends after the item in hand.
     */
    public void cancel() {
        loadingProgressListener.cancel();
    }

    /**
     * The report of the finished test; null while it runs.
     */
    public File getReportFile() {
        return testerReportData.reportFile;
    }

    /**
     * Waits until the test has written its report.
     */
    public void join() throws InterruptedException {
        Thread started;
        synchronized (this) {
            started = thread;
        }
        if (started != null) {
            started.join();
        }
    }

    private void run() {
        long from = testerData.getFrom();
        long to = testerData.getTo();
        dataManager = new HistoricalTesterDataManager(testerData.getTicksLoadingDescriptor(), from, to,
                FeedDataProvider.getDefaultInstance(), testerData.getSubscribedInstruments(), loadingProgressListener);
        boolean loadersStarted = false;
        try {
            // A loader that can not start (such as candles whose test starts in a weekend with no
            // tick in the week before it) fails the test before the strategy starts.
            dataManager.createAndAddDefaultDataLoaders();
            loadersStarted = true;
            boolean started = call(Source.ON_START, () -> {
                StrategyDependencyProvider.inject(strategy, context);
                strategy.onStart(context);
            });
            runDelayedTasks();
            if (systemListener != null) {
                systemListener.onStart(processId);
            }
            if (started) {
                AbstractHistoricalTesterDataItem item;
                while (!context.isStopped() && (item = dataManager.pollNextDataItem()) != null) {
                    // a paused test waits here, at the next item
                    if (!executionControl.waitWhilePaused(context::isStopped)) {
                        break;
                    }
                    process(item, true);
                    runDelayedTasks();
                    show(item);
                    loadingProgressListener.dataLoaded(from, to, item.getData().getTime(), "");
                }
            }
        } catch (Throwable t) {
            LOGGER.error("Test " + processId + " failed: " + t, t);
            addExceptionEvent(t);
            loadingProgressListener.cancel();
        } finally {
            dataManager.stopAllDataLoadings();
        }
        boolean stopped = context.isStopped();
        boolean canceled = stopped && !failed;
        if (canceled) {
            TesterEvent event = new TesterEvent();
            event.type = ITesterEvent.EventType.CANCELED_BY_USER;
            event.time = custodian.getCurrentTime();
            event.text = "Test canceled";
            testerReport.addEvent(event);
        }
        if (loadersStarted) {
            call(Source.ON_STOP, strategy::onStop);
            runDelayedTasks();
        }
        context.freeResources();
        testerReport.setCanceled(canceled);
        testerReport.setFinishDeposit(account.getEquity());
        try {
            File file = File.createTempFile("tester-report-" + processId + "-", ".html");
            file.deleteOnExit();
            TesterReportWriter.write(testerReport, file);
            testerReportData.reportFile = file;
        } catch (Exception e) {
            LOGGER.error("Report of test " + processId + " failed: " + e, e);
        }
        testerReportData.apiReportData = createReportData(testerReport);
        executionControl.setExecuting(false);
        strategyTesterRunner = null;
        loadingProgressListener.loadingFinished(!stopped, from, to, custodian.getCurrentTime(), null);
        if (systemListener != null) {
            systemListener.onStop(processId);
        }
    }

    /**
     * The report data of the tester API, from what the test's report holds at its end.
     */
    private static TesterReportData createReportData(TesterReport testerReport) {
        List<IOrder> openOrders = new ArrayList<>();
        List<IOrder> closedOrders = new ArrayList<>();
        for (Instrument instrument : Instrument.values()) {
            InstrumentReportData data = testerReport.getInstrumentReportData(instrument);
            if (data != null) {
                openOrders.addAll(data.openedOrders);
                closedOrders.addAll(data.closedOrders);
            }
        }
        TesterReportData reportData = new TesterReportData();
        reportData.setStrategyName(testerReport.getStrategyName());
        reportData.setFrom(testerReport.getFrom());
        reportData.setTo(testerReport.getTo());
        reportData.setInitialDeposit(testerReport.getInitialDeposit());
        reportData.setFinishDeposit(testerReport.getFinishDeposit());
        reportData.setTurnover(testerReport.getTurnover());
        reportData.setCommission(testerReport.getCommission());
        reportData.setOpenOrders(openOrders);
        reportData.setClosedOrders(closedOrders);
        reportData.setEvents(new ArrayList<>(testerReport.getEvents()));
        reportData.setParameterValues(testerReport.getParameterValues());
        return reportData;
    }

    /**
     * The item is done: the account's course goes to the data storage of a visual test, and a
     * tick to the live listeners of the test's feed provider, the charts.
     */
    private void show(AbstractHistoricalTesterDataItem item) {
        if (strategyDataStorage != null) {
            strategyDataStorage.put(custodian.getCurrentTime(), account.getBalance(), account.getTotalProfitLoss(),
                    account.getEquity());
        }
        if (item.getData() instanceof TickData) {
            testerFeedDataProvider.newTick(item.getFeedDescriptor().getInstrument(), (TickData) item.getData());
        }
    }

    /**
     * The test reached the item: the engine takes a tick, then the strategy gets it, unless
     * callStrategy is false.
     */
    private void process(AbstractHistoricalTesterDataItem item, boolean callStrategy) throws JFException {
        process(item, callStrategy, custodian, context, strategy, testerFeedDataProvider, feedDataListeners,
                strategyEventsCallbacks, this::call);
    }

    /**
     * The test of the engine, context and strategy reached the item: the engine takes a tick, then
     * the strategy gets it, unless callStrategy is false. A test of the tester client and a preset
     * of the optimizer's runner both go through here; the caller makes each strategy call.
     */
    public static void process(AbstractHistoricalTesterDataItem item, boolean callStrategy, TesterCustodian custodian,
            TesterConfig context, IStrategy strategy, TesterFeedDataProvider testerFeedDataProvider,
            FeedDataListeners feedDataListeners, List<StrategyEventsCallback> strategyEventsCallbacks,
            StrategyCaller caller) throws JFException {
        ITesterReport testerReport = context.getTesterReport();
        Set<Instrument> subscribedInstruments = custodian.getActiveInstruments();
        IFeedDescriptor feedDescriptor = item.getFeedDescriptor();
        Instrument instrument = feedDescriptor.getInstrument();
        ITimedData data = item.getData();
        long endTime = item.getEndTime();
        if (item instanceof HistoricalTesterDataItemPair) {
            if (testerFeedDataProvider != null) {
                testerFeedDataProvider.setCurrentTime(endTime + 1, endTime);
            }
        } else if (testerFeedDataProvider != null) {
            testerFeedDataProvider.setCurrentTime(endTime, endTime);
        }
        if (data instanceof TickData) {
            TickData tick = (TickData) data;
            testerReport.setLastTick(instrument, tick);
            custodian.onTick(instrument, tick);
            if (callStrategy && subscribedInstruments.contains(instrument)) {
                caller.call(Source.ON_TICK, () -> strategy.onTick(instrument, tick));
                strategyEventsCallbacks.forEach(callback -> callback.onTick(instrument, tick));
            }
        } else if (item instanceof HistoricalTesterDataItemPair) {
            HistoricalTesterDataItemPair pair = (HistoricalTesterDataItemPair) item;
            if (callStrategy && subscribedInstruments.contains(instrument)) {
                caller.call(Source.ON_BAR, () -> strategy.onBar(instrument, feedDescriptor.getPeriod(), (IBar) pair.getAskData(),
                        (IBar) pair.getBidData()));
                strategyEventsCallbacks.forEach(callback -> callback.onBar(instrument, feedDescriptor.getPeriod(),
                        (IBar) pair.getAskData(), (IBar) pair.getBidData()));
            }
        }
        List<FeedDataListener> listeners = feedDataListeners.get(strategy, feedDescriptor);
        if (callStrategy && listeners != null) {
            for (FeedDataListener listener : listeners) {
                caller.call(Source.ON_FEED_DATA, () -> listener.onFeedData(data));
            }
        }
    }

    @Override
    public HistoricalTesterDataManager getDataManager() {
        return dataManager;
    }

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

    /**
     * The custodian's messages wait with the tasks the strategy hands to executeTask, and run on
     * the test's thread after the strategy call in hand.
     */
    private void post(Runnable task) {
        context.executeTask(() -> {
            task.run();
            return null;
        });
    }

    /**
     * Runs the tasks that wait; a task done before is not run again.
     */
    private void runDelayedTasks() {
        FutureTask<?>[] tasks;
        int done = 0;
        while ((tasks = context.getDelayedTasks()).length > done) {
            for (int i = done; i < tasks.length; i++) {
                tasks[i].run();
            }
            done = tasks.length;
        }
    }

    @Override
    public void subscribeInstruments(TesterConfig context, Set<Instrument> instruments, boolean lock) {
        subscribedInstruments = Collections.unmodifiableSet(new HashSet<>(instruments));
        custodian.setActiveInstruments(subscribedInstruments);
    }

    @Override
    public void unsubscribeInstruments(TesterConfig context, Set<Instrument> instruments) {
        Set<Instrument> remaining = new HashSet<>(subscribedInstruments);
        remaining.removeAll(instruments);
        subscribeInstruments(context, remaining, false);
    }

    @Override
    public IFeedDataProvider getFeedDataProvider() {
        return testerFeedDataProvider;
    }

    @Override
    public TesterMouseEventsSupportManager getMouseEventsSupportManager() {
        return mouseEventsSupportManager;
    }

    /**
     * Calls the strategy; what it throws goes to the exception handler. Returns false when it threw.
     */
    private boolean call(Source source, StrategyCall strategyCall) {
        try {
            strategyCall.run();
            return true;
        } catch (Throwable t) {
            addExceptionEvent(t);
            exceptionHandler.onException(processId, source, t);
            return false;
        }
    }

    private void addExceptionEvent(Throwable t) {
        failed = true;
        TesterEvent event = new TesterEvent();
        event.type = ITesterEvent.EventType.EXCEPTION;
        event.time = custodian.getCurrentTime();
        event.text = ErrorHelper.representError(strategy, t);
        testerReport.addEvent(event);
    }

    public interface StrategyCall {
        void run() throws JFException;
    }

    /**
     * Makes a call of the strategy from the source given.
     */
    public interface StrategyCaller {
        void call(Source source, StrategyCall strategyCall) throws JFException;
    }
}
