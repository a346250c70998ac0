/*
 * Runs a batch of strategy instances over one shared historical data stream, splitting the batch
 * into chunks of about batch size divided by processor count and giving each chunk to a task on a
 * cached thread pool. run() initializes if needed, then fills in-progress candles, calls onStart,
 * and hands each data item to every chunk's batch task until all tasks finish or the data ends;
 * afterwards it calls onStop and frees resources. A strategy that waits for an order change
 * suspends its task, and the feed loop then starts a replacement task over the same chunk. Waiting
 * threads are woken through this object's monitor after each item.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.api.IDataService;
import com.dalralix.api.IJFRunnable;
import com.dalralix.api.IOrder;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.execution.ScienceWaitForUpdate;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.api.system.ITesterEvent;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;
import com.dalralix.dds2.greed.agent.strategy.tester.AbstractStrategyRunner;
import com.dalralix.dds2.greed.agent.strategy.tester.PerfStats;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterConfig;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterCustodian;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterEvent;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterOrder;
import com.dalralix.dds2.greed.agent.strategy.tester.data.ITesterData;
import com.dalralix.dds2.greed.agent.strategy.tester.listener.IInstrumentSubscriber;
import com.dalralix.dds2.greed.agent.strategy.tester.listener.TesterMouseEventsSupportManager;
import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;
import com.dalralix.dds2.greed.strategy.ErrorHelper;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds2.greed.util.LoggerNotificationUtils;
import com.dalralix.dds2.greed.util.ParameterUtils;
import com.dalralix.dds2.greed.util.threads.NamedThreadFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptimizationBatchRunner extends AbstractStrategyRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(OptimizationBatchRunner.class);

    private static final String EXIT_BY_TIMEOUT_MSG = "Exiting by timeout";

    private static final String OPTIMIZER_THREAD_POOL_NAME = "StrategyOptimizerPool";

    final IStrategyExceptionHandler exceptionHandler;
    final double dropDown;

    private final Map<Instrument, Double> minTradableAmounts;
    private final boolean isFullAccessGranted;

    private INotificationUtils notificationUtils;

    private final List<StrategyOptimizerListener> listeners = new LinkedList<StrategyOptimizerListener>();

    private final TesterMouseEventsSupportManager testerMouseEventsSupportManager;

    /**
     * The whole batch; every phase splits it into chunks by the same index ranges.
     */
    private volatile List<OptimizerStrategyBean> optimizationBatch;

    /**
     * Tasks of the current phase, kept at the same index as their future in that phase's future
     * list; cleared between phases, and getOptimizerTask searches it to find the task owning a
     * strategy.
     */
    private volatile List<StrategyOptimizerTask> optimizerTasks = new ArrayList<StrategyOptimizerTask>();

    /**
     * Set by runUntilChange before it waits; while it is true, runStrategies calls notifyAll on
     * this object after each data item so waiters re-check their conditions.
     */
    private volatile boolean waitingThreads = false;

    public OptimizationBatchRunner(TesterBean testerBean,
                                   List<OptimizerStrategyBean> optimizationBatch,
                                   boolean isFullAccessGranted,
                                   ICustomTicksLoadingDescriptor customTicksLoadingDescriptor,
                                   ILoadingProgressListener progressListener,
                                   Map<Instrument, Double> minTradableAmounts,
                                   IStrategyExceptionHandler exceptionHandler, double dropDown,
                                   TesterFeedDataProvider testerFeedDataProvider, IInstrumentSubscriber instrumentSubscriber) {
        // The test range and instruments come from the tester bean, and history is read through
        // the default feed data provider.
        super(customTicksLoadingDescriptor, testerBean.from, testerBean.to, FeedDataProvider.getDefaultInstance(),
              testerBean.instruments, testerBean.instrumentsForConversion, progressListener, testerBean.executionControl, testerFeedDataProvider, instrumentSubscriber);
        this.optimizationBatch = optimizationBatch;
        this.exceptionHandler = exceptionHandler;
        this.dropDown = dropDown;
        this.minTradableAmounts = minTradableAmounts;
        this.isFullAccessGranted = isFullAccessGranted;
        testerMouseEventsSupportManager = new TesterMouseEventsSupportManager();
    }

    @Override
    public TesterMouseEventsSupportManager getMouseEventsSupportManager() {
        return testerMouseEventsSupportManager;
    }

    public void addListener(StrategyOptimizerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StrategyOptimizerListener listener) {
        listeners.remove(listener);
    }

    /**
     * One event is built and delivered to each listener in the order they were added.
     */
    protected void fireStrategyRemoved(IStrategy strategy) {
        StrategyOptimizerEvent event = new StrategyOptimizerEvent(this, strategy);
        for (StrategyOptimizerListener listener : listeners) {
            listener.strategyRemoved(event);
        }
    }

    @Override
    public void initBeforeRun() {
        try {
            progressListener.dataLoaded(from, to, from, "Getting prices before start time");
            Map<Instrument, ITick> firstTicks = getFirstTicks();

            if (progressListener.stopJob()) {
                return; // esc pressed
            }

            progressListener.dataLoaded(from, to, from, "Creating data loading threads");
            dataManager.createAndAddDefaultDataLoaders();

            if (testerFeedDataProvider != null) {
                testerFeedDataProvider.addHTFeedProducer(this);
            }

            if (progressListener.stopJob()) {
                return; // esc pressed
            }

            progressListener.dataLoaded(from, to, from, "Initializing strategies");

            notificationUtils = new LoggerNotificationUtils(LOGGER);
            // Every strategy bean receives the same first ticks, notification utils and this
            // runner, and its strategy must implement IJFRunnable for the chart parameter
            // replacement below.
            for (OptimizerStrategyBean data : optimizationBatch) {
                data.init(feedDataProvider, testerFeedDataProvider, firstTicks, notificationUtils, this, isFullAccessGranted,
                          progressListener, minTradableAmounts, exceptionHandler);

                ParameterUtils.replaceChartParametersWithDelegates((IJFRunnable) data.strategy, data.context);
            }

            if (progressListener.stopJob()) {
                return; // esc pressed
            }

            initialized = true;
        } finally {
            if (!initialized) {
                progressListener.loadingFinished(true, from, to, from, null);
                stopThreads(null);

                if (testerFeedDataProvider != null) {
                    testerFeedDataProvider.removeHTFeedProducer(this);
                }
            }
        }
    }

    /**
     * Returns at once if initialization was stopped. Once initialization succeeds, the outer
     * finally always reports completion, stops threads, unregisters the feed producer, frees every
     * strategy's resources and shuts the pool down.
     */
    public void run() {
        if (!initialized) {
            initBeforeRun();
            if (!initialized) {
                return;
            }
        }

        int numberOfCores = Runtime.getRuntime().availableProcessors();
        // Example: 10 strategies on 4 cores gives ceil(2.5) = 3, so the chunks are [0,3), [3,6),
        // [6,9) and [9,10), which makes four tasks. An empty batch gives 0, and the chunking loops
        // then do not run.
        int strategiesPerCore = (int) Math.ceil((double) optimizationBatch.size() / (double) numberOfCores);

        // Pool threads are named with this prefix, and isStrategyThread relies on that prefix to
        // tell strategy threads from others.
        ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory(OPTIMIZER_THREAD_POOL_NAME));

        try {
            progressListener.dataLoaded(from, to, from, "Filling in-progress candles");
            fillInProgressCandles(strategiesPerCore, executor);

            if (progressListener.stopJob()) {
                return;
            }

            progressListener.dataLoaded(from, to, from, "Executing onStart");
            callStrategyOnStart(strategiesPerCore, executor);

            // After onStart, a stop is detected through the data manager rather than through the
            // progress listener.
            if (dataManager.isStopped()) {
                return;
            }

            try {
                if (progressListener.stopJob()) {
                    return; // esc pressed
                }

                progressListener.dataLoaded(from, to, from, "Running");
                runStrategies(strategiesPerCore, executor);

            } finally {
                progressListener.dataLoaded(from, to, to, "Executing onStop");
                callStrategyOnStop();
            }
        } finally {
            progressListener.loadingFinished(true, from, to, to, null);
            stopThreads(null);

            if (testerFeedDataProvider != null) {
                testerFeedDataProvider.removeHTFeedProducer(this);
            }

            freeResources();
            // shutdown does not interrupt tasks; on a stop, runStrategies has already cancelled
            // them.
            executor.shutdown();
        }
    }

    private void fillInProgressCandles(int strategiesPerCore, ExecutorService executor) {
        List<Future<Void>> futures = new ArrayList<Future<Void>>();
        // subList is copied into a new list, so each task owns its chunk rather than a view of the
        // shared batch.
        for (int i = 0; i < optimizationBatch.size(); i += strategiesPerCore) {
            int j = Math.min(i + strategiesPerCore, optimizationBatch.size());

            StrategyOptimizerTask task =
                    new FillInProgressCandlesTask(new ArrayList<OptimizerStrategyBean>(optimizationBatch.subList(i, j)), instruments, feedDataProvider);
            Future<Void> future = executor.submit(task);

            optimizerTasks.add(task);
            futures.add(future);
        }

        // Blocks until every chunk is done, then clears the task list so the next phase's indices
        // start at 0 again.
        waitFor(futures);

        optimizerTasks.clear();
        futures.clear();
    }

    private void callStrategyOnStart(int strategiesPerCore, ExecutorService executor) {
        List<Future<Void>> futures = new ArrayList<Future<Void>>();
        for (int i = 0; i < optimizationBatch.size(); i += strategiesPerCore) {
            int j = Math.min(i + strategiesPerCore, optimizationBatch.size());

            StrategyOptimizerTask task = new ExecuteOnStartTask(new ArrayList<OptimizerStrategyBean>(optimizationBatch.subList(i, j)), this);
            Future<Void> future = executor.submit(task);

            optimizerTasks.add(task);
            futures.add(future);
        }

        waitFor(futures);

        optimizerTasks.clear();
        futures.clear();
    }

    /**
     * Feeds data items one at a time to every chunk task, in lockstep, until all tasks finish or
     * the data ends.
     */
    private void runStrategies(int strategiesPerCore, ExecutorService executor) {
        List<Future<Void>> futures = createFutures(strategiesPerCore, executor);

        Map<Integer, Future<Void>> waitFutures = new HashMap<Integer, Future<Void>>();

        ProgressBarTimeUpdater timeUpdater = new ProgressBarTimeUpdater(progressListener, from, to);

        lastTickTime = from;

        while (!areDone(futures)) {

            // performExecutionControl sees the raw item, which may be null, before the end-of-data
            // substitution below.
            ITesterData dataItem = getNextDataItem();
            performExecutionControl(dataItem);

            // A null item means no more data; the NullTesterData marker is still handed to every
            // task before the loop breaks.
            if (dataItem == null) {
                dataItem = new NullTesterData();
            }

            for (int i = 0; i < optimizerTasks.size(); i++) {
                StrategyOptimizerTask task = optimizerTasks.get(i);
                Future<Void> future = futures.get(i);

                if (!((OptimizerBatchTask) task).isSuspended()) {
                    // The offer waits up to one second and is retried until the item is accepted
                    // or the task has finished, so a finished task never blocks the feed.
                    while (!future.isDone() && !((OptimizerBatchTask) task).offerDataItem(dataItem, 1, TimeUnit.SECONDS)) {
                        // waiting until optimizer task has consumed item in queue
                    }
                } else {

                    // A suspended task's strategy is blocked in runUntilChange. The old future is
                    // stored on that strategy and in waitFutures, and a new task over the same
                    // chunk resumes from the same strategy index. It takes over the queued items
                    // and then the current item, so the order is kept.
                    int lastStrategyIndex = ((OptimizerBatchTask) task).getLastStrategyIndex();
                    task.getStrategyData().get(lastStrategyIndex).waitFuture = future;

                    OptimizerBatchTask newTask = new OptimizerBatchTask(task.getStrategyData(), this);
                    newTask.setLastStrategyIndex(lastStrategyIndex);

                    Future<Void> newFuture = executor.submit(newTask);

                    waitFutures.put(i, future);

                    optimizerTasks.set(i, newTask);
                    futures.set(i, newFuture);

                    List<ITesterData> dataItems = ((OptimizerBatchTask) task).drainDataQueue();
                    dataItems.add(dataItem);
                    newTask.putDataItems(dataItems);
                }
            }

            // The end marker has now reached every task, so feeding stops here.
            if (dataItem instanceof NullTesterData) {
                break;
            }

            lastTickTime = dataItem.getEndTime();

            timeUpdater.update(lastTickTime);

            // Wakes strategy threads blocked in runUntilChange so they re-check update and timeout
            // against the advanced engine time.
            if (waitingThreads) {
                synchronized (this) {
                    notifyAll();
                }
            }

            // On a stop, both running and suspended futures are cancelled with interruption and
            // the method returns without waiting; run's finally still calls onStop.
            if (progressListener.stopJob()) {
                cancel(futures);
                cancel(waitFutures.values());
                return;
            }
        }

        // On a normal end, the method waits for the running tasks and then cancels any suspended
        // futures still left in waitFutures.
        waitFor(futures);
        optimizerTasks.clear();
        futures.clear();

        cancel(waitFutures.values());
        waitFutures.clear();

        // we need to send last account info event to all listeners
        for (OptimizerStrategyBean data : optimizationBatch) {
            data.engine.sendAccountInfo();
        }
    }

    /**
     * Uses the same chunking as the other phases, and registers each task in optimizerTasks at the
     * same index as its future.
     */
    private List<Future<Void>> createFutures(int strategiesPerCore, ExecutorService executor) {
        List<Future<Void>> futures = new ArrayList<Future<Void>>();
        for (int i = 0; i < optimizationBatch.size(); i += strategiesPerCore) {
            int j = Math.min(i + strategiesPerCore, optimizationBatch.size());

            StrategyOptimizerTask task = new OptimizerBatchTask(new ArrayList<OptimizerStrategyBean>(optimizationBatch.subList(i, j)), this);
            Future<Void> future = executor.submit(task);

            optimizerTasks.add(task);
            futures.add(future);
        }

        return futures;
    }

    /**
     * Runs sequentially on the calling thread. An exception from one strategy's onStop is reported
     * without skipping the others, and delayed tasks and the turnover calculation at the range end
     * still run for that strategy.
     */
    private void callStrategyOnStop() {
        for (OptimizerStrategyBean data : optimizationBatch) {
            try {
                data.strategy.onStop();
            } catch (Throwable t) {
                handleException(t, "Strategy tester");
                exceptionHandler.onException(1, IStrategyExceptionHandler.Source.ON_STOP, t);
            }
            data.engine.doDelayedTasks();

            data.engine.calculateTurnoverAndCommission(to);
        }
    }

    private void freeResources() {
        for (OptimizerStrategyBean data : optimizationBatch) {

            // The finish deposit must be read before the account reference is dropped below.
            data.testerReport.setFinishDeposit(data.optimizerAccount.getRealizedEquityWithCommissions());

            IDataService dataService = data.context != null ? data.context.getDataService() : null;
            if (dataService != null) {
                dataService.removeAllHighLowListeners();
            }

            if (data.context != null) {
                data.context.freeResources();
                data.context = null;
            }

            if (data.engine != null) {
                data.engine.dispose();
                data.engine = null;
            }

            if (data.history != null) {
                data.history.dispose();
                data.history = null;
            }

            data.optimizerAccount = null;
            data.strategy = null;
        }
    }

    /**
     * Returns true for an empty collection.
     */
    private boolean areDone(Collection<Future<Void>> futures) {
        for (Future<Void> future : futures) {
            if (!future.isDone()) {
                return false;
            }
        }

        return true;
    }

    /**
     * get is retried while the future is not done, because getResult swallows interruption and
     * task exceptions.
     */
    private void waitFor(Collection<Future<Void>> futures) {
        for (Future<Void> future : futures) {
            while (!future.isDone()) {
                getResult(future);
            }
        }
    }

    private void cancel(Collection<Future<Void>> futures) {
        for (Future<Void> future : futures) {
            if (!future.isDone()) {
                future.cancel(true);
            }
        }
    }

    /**
     * Interruption, cancellation and exceptions thrown by the task are all logged and not
     * rethrown.
     */
    void getResult(Future<Void> future) {
        try {
            future.get();
        } catch (InterruptedException | CancellationException | ExecutionException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Linear scan that matches engines by reference; returns null when no strategy uses this
     * engine.
     */
    private OptimizerStrategyBean getStrategyData(TesterCustodian engine) {
        for (OptimizerStrategyBean data : optimizationBatch) {
            if (data.engine == engine) {
                return data;
            }
        }

        return null;
    }

    @Override
    public TesterConfig getContext(TesterCustodian engine) {
        return getStrategyData(engine).context;
    }

    /**
     * Returns the current phase's task whose chunk contains the strategy, or null between phases.
     */
    private StrategyOptimizerTask getOptimizerTask(OptimizerStrategyBean data) {
        for (StrategyOptimizerTask task : optimizerTasks) {
            if (task.getStrategyData().contains(data)) {
                return task;
            }
        }

        return null;
    }

    @Override
    public void runUntilChange(ScienceWaitForUpdate waitForUpdate, long timeout, TimeUnit unit) {

        // The wait object must be a TesterOrder, because its engine identifies the strategy.
        final TesterCustodian engine = ((TesterOrder) (waitForUpdate)).getEngine();

        OptimizerStrategyBean data = getStrategyData(engine);
        if (data == null) {
            throw new IllegalStateException("Strategy not found for " + waitForUpdate);
        }

        TesterConfig context = data.context;

        // Timeouts are measured in simulated engine time, not wall-clock time.
        long startTime = engine.getCurrentTime();
        long timeoutMillis = unit.toMillis(timeout);

        if (this.isStrategyThread()) {

            engine.doDelayedTasks();
            FutureTask<?>[] tasks = context.getDelayedTasks();
            for (FutureTask<?> futureTask : tasks) {
                futureTask.run();
            }

            if (waitForUpdate.updated() || isTimeout(startTime, timeoutMillis)) {
                if (isTimeout(startTime, timeoutMillis)) {
                    LOGGER.debug(EXIT_BY_TIMEOUT_MSG);
                }

                return;
            }

            StrategyOptimizerTask task = getOptimizerTask(data);
            // Once suspended, the feed loop notices on its next item and hands the chunk to a new
            // task while this thread keeps waiting below.
            if (task instanceof OptimizerBatchTask) {
                ((OptimizerBatchTask) task).suspend(waitForUpdate, startTime, timeoutMillis, null);
            } else {
                throw new IllegalStateException("OptimizerBatchTask not found for " + data.strategy);
            }
        }

        while (!context.isStopped() && !context.isTestFinished() && !waitForUpdate.updated()
                && !isTimeout(startTime, timeoutMillis) && !Thread.currentThread().isInterrupted()) {
            waitingThreads = true;
            synchronized (this) {
                try {
                    wait(100);
                } catch (InterruptedException ex) {
                    // Cancelling with interruption, as runStrategies does on a stop, ends the wait
                    // here.
                    break;
                }
            }
        }

        if (isTimeout(startTime, timeoutMillis)) {
            LOGGER.debug(EXIT_BY_TIMEOUT_MSG);
        }
    }

    @Override
    public void runUntilChange(ScienceWaitForUpdate waitForUpdate, long timeout, TimeUnit unit, IOrder.State... expectedStates) throws JFException {

        List<String> states = new ArrayList<String>();
        if (expectedStates != null && expectedStates.length > 0) {
            for (IOrder.State expectedState : expectedStates) {
                states.add(expectedState.name());
            }
        }
        String[] toWait = states.toArray(new String[states.size()]);

        final TesterCustodian engine = ((TesterOrder) (waitForUpdate)).getEngine();

        OptimizerStrategyBean data = getStrategyData(engine);
        if (data == null) {
            throw new IllegalStateException("Strategy not found for " + waitForUpdate);
        }

        TesterConfig context = data.context;

        long startTime = engine.getCurrentTime();
        long timeoutMillis = unit.toMillis(timeout);

        if (this.isStrategyThread()) {

            engine.doDelayedTasks();
            FutureTask<?>[] tasks = context.getDelayedTasks();
            for (FutureTask<?> futureTask : tasks) {
                futureTask.run();
            }

            if (waitForUpdate.updated(toWait) || isTimeout(startTime, timeoutMillis)) {
                if (isTimeout(startTime, timeoutMillis)) {
                    LOGGER.debug(EXIT_BY_TIMEOUT_MSG);
                }

                return;
            }

            StrategyOptimizerTask task = getOptimizerTask(data);
            if (task instanceof OptimizerBatchTask) {
                ((OptimizerBatchTask) task).suspend(waitForUpdate, startTime, timeoutMillis, toWait);
            } else {
                throw new IllegalStateException("OptimizerBatchTask not found for " + data.strategy);
            }
        }

        while (!context.isStopped() && !context.isTestFinished() && !waitForUpdate.updated(toWait)
                && !isTimeout(startTime, timeoutMillis) && !Thread.currentThread().isInterrupted()) {
            waitingThreads = true;
            synchronized (this) {
                try {
                    wait(100);
                } catch (InterruptedException ex) {
                    break;
                }
            }
        }
    }

    /**
     * Uses a strict comparison. Example: start 1000 and a 5000 ms timeout time out only once the
     * engine time exceeds 6000.
     */
    boolean isTimeout(long startTime, long timeOut) {
        if (!optimizationBatch.isEmpty()) {
            // time is taken from the first strategy's engine; an empty batch always counts as timed out
            TesterCustodian engine = optimizationBatch.get(0).engine;
            return engine.getCurrentTime() - startTime > timeOut;
        }

        return true;
    }

    @Override
    public boolean isStrategyThread() {
        return Thread.currentThread().getName().startsWith(OPTIMIZER_THREAD_POOL_NAME);
    }

    @Override
    public long perfStartTime() {
        return 0;
    }

    @Override
    public void perfStopTime(long perfStatTimeStart, PerfStats perfStats) {
    }

    /**
     * The error text and the EXCEPTION event are always built from the first strategy in the
     * batch, and the event is stamped with the range start. notificationUtils is only assigned in
     * initBeforeRun.
     */
    protected void handleException(Throwable e, String message) {
        LOGGER.error(e.getMessage(), e);
        
        OptimizerStrategyBean data = optimizationBatch.get(0);
        String error = ErrorHelper.representError(data.strategy, e);
        notificationUtils.postErrorMessage(message + ": " + error, e, true);

        TesterEvent event = new TesterEvent();
        event.type = ITesterEvent.EventType.EXCEPTION;
        event.time = from;
        event.text = error;
        data.testerReport.addEvent(event);
    }
}
