package com.dalralix.dds2.greed.agent.strategy.tester.start;

import com.dalralix.api.DataType;
import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IConsole;
import com.dalralix.api.IContext;
import com.dalralix.api.IDataService;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITimedData;
import com.dalralix.api.IUserInterface;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.JFUtils;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedListener;
import com.dalralix.api.feed.ITickFeedListener;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.impl.StrategyDependencyProvider;
import com.dalralix.api.impl.connect.IFeedKagiListener;
import com.dalralix.api.impl.connect.IFeedLineBreakListener;
import com.dalralix.api.impl.connect.IFeedRenkoListener;
import com.dalralix.api.system.IStrategyExceptionHandler.Source;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.api.system.ISystemListener;
import com.dalralix.api.system.ITesterEvent;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds2.greed.agent.strategy.notification.StrategyRateDataNotificationFactory;
import com.dalralix.dds2.greed.agent.strategy.notification.tick.IStrategyTickNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.tester.AbstractStrategyRunner;
import com.dalralix.dds2.greed.agent.strategy.tester.IStrategyRunner;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterAccount;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterCustodian;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterEvent;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterHistory;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterIndicators;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterReport;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterReportService;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterReportWriter;
import com.dalralix.dds2.greed.agent.strategy.tester.data.AbstractHistoricalTesterDataItem;
import com.dalralix.dds2.greed.agent.strategy.tester.data.HistoricalTesterDataItemPair;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.HistoricalTesterDataManager;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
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
    /**
     * The custodian's messages and the tasks handed to executeTask from other threads; they run on
     * the test's thread after the strategy call in hand.
     */
    private final List<Runnable> delayedTasks = new ArrayList<>();
    private volatile Set<Instrument> subscribedInstruments;
    private IStrategyExceptionHandler exceptionHandler;
    private TesterReport testerReport;
    private TesterCustodian custodian;
    private HistoricalTesterDataManager dataManager;
    private TesterFeedDataProvider testerFeedDataProvider;
    private TesterHistory testerHistory;
    private TesterIndicators testerIndicators;
    private TesterReportService testerReportService;
    private final Map<IFeedDescriptor, List<FeedDataListener>> feedDataListeners = new ConcurrentHashMap<>();
    private Thread thread;
    /**
     * The optimizer's runner whose data drives this test; null when the test runs on its own.
     */
    private AbstractStrategyRunner runner;
    private volatile boolean finished;

    public TesterStartContext(TesterAccount account, long processId, LoadingProgressListener testerProgressListener,
            IStrategy strategy, TesterData testerData, ISystemListener systemListener) {
        this.account = account;
        this.processId = processId;
        this.strategy = strategy;
        this.testerData = testerData;
        this.systemListener = systemListener;
        this.loadingProgressListener = new TesterLoadingProgressListener(testerProgressListener);
        this.subscribedInstruments = testerData.getSubscribedInstruments();
    }

    /**
     * Where the report of a finished test is.
     */
    static class TesterReportFiles {
        volatile File reportFile;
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
        prepare(exceptionHandler, new TesterReport(strategy.getClass().getSimpleName(), testerData.getFrom(), testerData.getTo(),
                account.getInitialDeposit(), strategyParameters, 2), null);
        thread = new Thread(this::run, "Tester " + processId);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Builds the test's engine, history, indicators and report service. A test of an optimizer's
     * batch runs over the data of the batch's runner, item by item, instead of a thread of its own.
     */
    public void prepare(IStrategyExceptionHandler exceptionHandler, TesterReport testerReport, AbstractStrategyRunner runner) {
        this.runner = runner;
        this.exceptionHandler = exceptionHandler != null ? exceptionHandler : new DefaultStrategyExceptionHandler(this);
        this.testerReport = testerReport;
        this.custodian = new TesterCustodian(account, testerReport,
                message -> post(() -> call(Source.ON_MESSAGE, () -> strategy.onMessage(message))),
                () -> post(() -> call(Source.ON_ACCOUNT_INFO, () -> strategy.onAccount(account))));
        testerReport.setTesterCustodianData(custodian);
        testerFeedDataProvider = new TesterFeedDataProvider(FeedDataProvider.getDefaultInstance(), custodian,
                testerData.getSubscribedInstruments());
        testerHistory = new TesterHistory(testerFeedDataProvider);
        testerIndicators = new TesterIndicators(testerHistory);
        testerReportService = new TesterReportService(testerReport);
        if (runner != null) {
            runner.addTest(custodian, this);
        }
    }

    public TesterContext getContext() {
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
        dataManager.createAndAddDefaultDataLoaders();
        boolean started = call(Source.ON_START, () -> {
            StrategyDependencyProvider.inject(strategy, context);
            strategy.onStart(context);
        });
        runDelayedTasks();
        if (systemListener != null) {
            systemListener.onStart(processId);
        }
        try {
            if (started) {
                AbstractHistoricalTesterDataItem item;
                while (!loadingProgressListener.stopJob() && (item = dataManager.pollNextDataItem()) != null) {
                    process(item, true);
                    runDelayedTasks();
                    loadingProgressListener.dataLoaded(from, to, item.getData().getTime(), "");
                }
            }
        } catch (Throwable t) {
            LOGGER.error("Test " + processId + " failed: " + t, t);
            loadingProgressListener.cancel();
        } finally {
            dataManager.stopAllDataLoadings();
        }
        boolean canceled = loadingProgressListener.stopJob();
        if (canceled) {
            TesterEvent event = new TesterEvent();
            event.type = ITesterEvent.EventType.CANCELED_BY_USER;
            event.time = context.getTime();
            event.text = "Test canceled";
            testerReport.addEvent(event);
        }
        call(Source.ON_STOP, strategy::onStop);
        runDelayedTasks();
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
        finished = true;
        loadingProgressListener.loadingFinished(!canceled, from, to, context.getTime(), null);
        if (systemListener != null) {
            systemListener.onStop(processId);
        }
    }

    /**
     * The test reached the item: the engine takes a tick, then the strategy gets it, unless
     * callStrategy is false.
     */
    public void process(AbstractHistoricalTesterDataItem item, boolean callStrategy) {
        IFeedDescriptor feedDescriptor = item.getFeedDescriptor();
        Instrument instrument = feedDescriptor.getInstrument();
        ITimedData data = item.getData();
        long endTime = item.getEndTime();
        if (item instanceof HistoricalTesterDataItemPair) {
            testerFeedDataProvider.setCurrentTime(endTime + 1, endTime);
        } else {
            testerFeedDataProvider.setCurrentTime(endTime, endTime);
        }
        if (data instanceof TickData) {
            TickData tick = (TickData) data;
            testerReport.setLastTick(instrument, tick);
            custodian.onTick(instrument, tick);
            if (callStrategy && subscribedInstruments.contains(instrument)) {
                call(Source.ON_TICK, () -> strategy.onTick(instrument, tick));
            }
        } else if (item instanceof HistoricalTesterDataItemPair) {
            HistoricalTesterDataItemPair pair = (HistoricalTesterDataItemPair) item;
            if (callStrategy && subscribedInstruments.contains(instrument)) {
                call(Source.ON_BAR, () -> strategy.onBar(instrument, feedDescriptor.getPeriod(), (IBar) pair.getAskData(),
                        (IBar) pair.getBidData()));
            }
        }
        List<FeedDataListener> listeners = feedDataListeners.get(feedDescriptor);
        if (callStrategy && listeners != null) {
            for (FeedDataListener listener : listeners) {
                call(Source.ON_FEED_DATA, () -> listener.onFeedData(data));
            }
        }
    }

    @Override
    public HistoricalTesterDataManager getDataManager() {
        return runner != null ? runner.getDataManager() : dataManager;
    }

    @Override
    public void addFeedDataListener(IFeedDescriptor feedDescriptor, FeedDataListener listener) {
        feedDataListeners.computeIfAbsent(feedDescriptor, d -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void removeFeedDataListener(IFeedDescriptor feedDescriptor, FeedDataListener listener) {
        List<FeedDataListener> listeners = feedDataListeners.get(feedDescriptor);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean hasFeedDataListeners(IFeedDescriptor feedDescriptor) {
        List<FeedDataListener> listeners = feedDataListeners.get(feedDescriptor);
        return listeners != null && !listeners.isEmpty();
    }

    private void post(Runnable task) {
        synchronized (delayedTasks) {
            delayedTasks.add(task);
        }
    }

    private void runDelayedTasks() {
        while (true) {
            Runnable task;
            synchronized (delayedTasks) {
                if (delayedTasks.isEmpty()) {
                    return;
                }
                task = delayedTasks.remove(0);
            }
            task.run();
        }
    }

    /**
     * Calls the strategy; what it throws goes to the exception handler. Returns false when it threw.
     */
    private boolean call(Source source, StrategyCall strategyCall) {
        try {
            strategyCall.run();
            return true;
        } catch (Throwable t) {
            exceptionHandler.onException(processId, source, t);
            return false;
        }
    }

    private interface StrategyCall {
        void run() throws JFException;
    }

    /**
     * The strategy's context in the test: the custodian, the account, the history and indicators
     * as they stood at the test's time; the services the test does not offer are null.
     */
    private final TesterContext context = new TesterContext();

    public class TesterContext implements IContext {
        private final Map<Object, Runnable> unsubscribers = new HashMap<>();

        /**
         * The instrument's ticks reach the listener through the tick notification manager.
         */
        public void subscribeToTicksFeed(Instrument instrument, ITickFeedListener listener) {
            FeedDescriptor feedDescriptor = new FeedDescriptor(DataType.TICKS, instrument, Period.TICK, OfferSide.BID);
            IStrategyTickNotificationManager manager = StrategyRateDataNotificationFactory.getInstance().getTickNotificationManager();
            manager.subscribeToBarsFeedForHistoricalTester(strategy, TesterStartContext.this, feedDescriptor, listener,
                    exceptionHandler, null, null, NotificationUtilsProvider.getNotificationUtils());
            unsubscribers.put(listener, () -> manager.unsubscribeFromBarsFeedForHistoricalTester(strategy, TesterStartContext.this, listener));
        }

        public void unsubscribeFromTicksFeed(ITickFeedListener listener) {
            unsubscribeFromFeed(listener);
        }

        /**
         * The completed Kagi lines, line-break lines or Renko bricks of the feed reach the
         * listener through the notification manager of their kind.
         *
         * @throws IllegalArgumentException for another kind of feed
         */
        @SuppressWarnings("unchecked")
        public <T extends ITimedData> void subscribeToFeed(ITailoredFeedDescriptor<T> feedDescriptor, ITailoredFeedListener<T> feedListener) {
            StrategyRateDataNotificationFactory factory = StrategyRateDataNotificationFactory.getInstance();
            INotificationUtils notificationUtils = NotificationUtilsProvider.getNotificationUtils();
            switch (feedDescriptor.getDataType()) {
            case KAGI: {
                IFeedKagiListener listener = (descriptor, kagi) -> feedListener.onFeedData(feedDescriptor, (T) kagi);
                factory.getKagiNotificationManager().subscribeToBarsFeedForHistoricalTester(strategy, TesterStartContext.this,
                        (KagiFeedDescriptor) feedDescriptor, listener, exceptionHandler, null, null, notificationUtils);
                unsubscribers.put(feedListener, () -> factory.getKagiNotificationManager()
                        .unsubscribeFromBarsFeedForHistoricalTester(strategy, TesterStartContext.this, listener));
                break;
            }
            case LINE_BREAK: {
                IFeedLineBreakListener listener = (descriptor, lineBreak) -> feedListener.onFeedData(feedDescriptor, (T) lineBreak);
                factory.getNLineBreakNotificationManager().subscribeToBarsFeedForHistoricalTester(strategy, TesterStartContext.this,
                        (LineBreakFeedDescriptor) feedDescriptor, listener, exceptionHandler, null, null, notificationUtils);
                unsubscribers.put(feedListener, () -> factory.getNLineBreakNotificationManager()
                        .unsubscribeFromBarsFeedForHistoricalTester(strategy, TesterStartContext.this, listener));
                break;
            }
            case RENKO: {
                IFeedRenkoListener listener = (descriptor, renko) -> feedListener.onFeedData(feedDescriptor, (T) renko);
                factory.getRenkoNotificationManager().subscribeToBarsFeedForHistoricalTester(strategy, TesterStartContext.this,
                        (RenkoFeedDescriptor) feedDescriptor, listener, exceptionHandler, null, null, notificationUtils);
                unsubscribers.put(feedListener, () -> factory.getRenkoNotificationManager()
                        .unsubscribeFromBarsFeedForHistoricalTester(strategy, TesterStartContext.this, listener));
                break;
            }
            default:
                throw new IllegalArgumentException("Feed not served in the tester: " + feedDescriptor.getDataType());
            }
        }

        public void unsubscribeFromFeed(Object feedListener) {
            Runnable unsubscriber = unsubscribers.remove(feedListener);
            if (unsubscriber != null) {
                unsubscriber.run();
            }
        }

        /**
         * Unsubscribes what the strategy left subscribed, when the test ends.
         */
        public void freeResources() {
            for (Object feedListener : new ArrayList<>(unsubscribers.keySet())) {
                unsubscribeFromFeed(feedListener);
            }
        }

        public boolean isStopped() {
            return loadingProgressListener.stopJob();
        }

        public boolean isTestFinished() {
            return finished;
        }

        /**
         * Takes the engine's messages and the tasks handed to executeTask that wait to run.
         */
        public FutureTask<?>[] getDelayedTasks() {
            List<FutureTask<?>> tasks = new ArrayList<>();
            synchronized (delayedTasks) {
                for (Runnable task : delayedTasks) {
                    tasks.add(task instanceof FutureTask ? (FutureTask<?>) task : new FutureTask<>(task, null));
                }
                delayedTasks.clear();
            }
            return tasks.toArray(new FutureTask<?>[0]);
        }

        long getTime() {
            return custodian.getCurrentTime();
        }

        @Override
        public TesterCustodian getEngine() {
            return custodian;
        }

        @Override
        public IConsole getConsole() {
            return null;
        }

        @Override
        public IAccount getAccount() {
            return account;
        }

        @Override
        public IDataService getDataService() {
            return null;
        }

        @Override
        public TesterHistory getHistory() {
            return testerHistory;
        }

        @Override
        public TesterIndicators getIndicators() {
            return testerIndicators;
        }

        @Override
        public TesterReportService getReportService() {
            return testerReportService;
        }

        @Override
        public IUserInterface getUserInterface() {
            return null;
        }

        @Override
        public JFUtils getUtils() {
            return null;
        }

        /**
         * Runs at once on the test's thread; from another thread the task waits for the next item.
         */
        @Override
        public <T> Future<T> executeTask(Callable<T> callable) {
            FutureTask<T> task = new FutureTask<>(callable);
            if (Thread.currentThread() == thread) {
                task.run();
            } else {
                post(task);
            }
            return task;
        }

        @Override
        public void setSubscribedInstruments(Set<Instrument> instruments) {
            subscribedInstruments = Collections.unmodifiableSet(new HashSet<>(instruments));
        }

        @Override
        public void setSubscribedInstruments(Set<Instrument> instruments, boolean lock) {
            setSubscribedInstruments(instruments);
        }

        @Override
        public Set<Instrument> getSubscribedInstruments() {
            return subscribedInstruments;
        }
    }
}
