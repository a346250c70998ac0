package com.dalralix.api.impl.connect;

import com.dalralix.api.IContext;
import com.dalralix.api.IStrategy;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.StrategyDependencyProvider;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Set;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one strategy: every call into it, and every task it hands to executeTask, runs on the
 * strategy's own thread, one after the other. Its processor runs the feed data posted to the
 * strategy on that thread.
 */
public class StrategyTaskManager implements JForexTaskManager, JFRunnableTaskManager<IContext> {
    private static final Logger LOGGER = LoggerFactory.getLogger(StrategyTaskManager.class);

    private final ClientImpl client;
    private final long processId;
    private final IStrategy strategy;
    private final ExecutorService executor;
    private final StrategyContext context;
    /**
     * Volatile, so a processor set on one thread is seen by readers on any other.
     */
    private volatile JFRunnableProcessor<IContext, ?> processor;

    StrategyTaskManager(ClientImpl client, long processId, IStrategy strategy) {
        this.client = client;
        this.processId = processId;
        this.strategy = strategy;
        // One thread per strategy, so its calls and tasks never overlap and run in the order they
        // were queued. The thread is a daemon, so a strategy left running does not keep the JVM
        // alive.
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Strategy " + processId);
            thread.setDaemon(true);
            return thread;
        });
        this.context = new StrategyContext(this);
        // The new processor is not kept here; this field is only filled through setProcessor.
        new JFRunnableProcessor<>(this, null, strategy, true);
    }

    public long getProcessId() {
        return processId;
    }

    ClientImpl getClient() {
        return client;
    }

    @Override
    public ISystemListenerExtended getSystemListener() {
        return client.getStrategySystemListener();
    }

    /**
     * The instruments whose ticks the strategy gets.
     */
    @Override
    public Set<Instrument> findInstrumentsUsedInFeedListeners() {
        return context.getSubscribedInstruments();
    }

    /**
     * The strategy's key in the order messages it sends: its process id.
     */
    public String getStrategyKey() {
        return Long.toString(processId);
    }

    public String getSessionID() {
        return client.getSessionId();
    }

    public StrategyType getStrategyType() {
        return StrategyType.LOCAL;
    }

    /**
     * The address of this machine, or null when it has none.
     */
    public String getInternalIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * The address the servers see; the client does not learn it, so null.
     */
    public String getExternalIP() {
        return null;
    }

    /**
     * Fills the strategy's injected fields and runs onStart; returns when onStart is done. A
     * strategy whose onStart fails ends its subscriptions.
     */
    void start() throws Exception {
        try {
            // The strategy's fields are injected before onStart, on the strategy's thread. The
            // caller is blocked until both are done.
            executor.submit(() -> {
                StrategyDependencyProvider.inject(strategy, context);
                strategy.onStart(context);
                return null;
            }).get();
        } catch (ExecutionException e) {
            // On failure the thread and the subscriptions are ended before rethrowing. A cause
            // that is not an Exception, such as an Error, stays wrapped in the ExecutionException.
            executor.shutdownNow();
            context.release();
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * Runs onStop and ends the strategy's thread.
     */
    void stop() {
        try {
            // Waits at most 10 seconds for onStop. A timeout or failure is only logged, and the
            // context is released and the thread shut down either way.
            executor.submit(() -> {
                strategy.onStop();
                return null;
            }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.error("Strategy " + processId + " failed to stop: " + e, e);
        }
        context.release();
        executor.shutdown();
    }

    @Override
    public <T> Future<T> executeTask(Callable<T> callable) {
        // Shares one queue with post, so tasks and strategy calls run in submission order.
        return executor.submit(callable);
    }

    @Override
    public IContext getContext() {
        return context;
    }

    @Override
    public void setProcessor(JFRunnableProcessor<IContext, ?> processor) {
        this.processor = processor;
    }

    JFRunnableProcessor<IContext, ?> getProcessor() {
        return processor;
    }

    @Override
    public void shutdown() {
        executor.shutdown();
    }

    /**
     * Calls the strategy on its thread; an exception it throws is logged.
     */
    void post(StrategyCall call) {
        // Calls posted after shutdown are dropped.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            // Caught here so the failure is logged with the process id and does not reach the
            // executor.
            try {
                call.run(strategy);
            } catch (Throwable t) {
                LOGGER.error("Strategy " + processId + " failed: " + t, t);
            }
        });
    }

    /**
     * What post runs on the strategy's thread; a JFException it throws is logged, not rethrown.
     */
    interface StrategyCall {
        void run(IStrategy strategy) throws JFException;
    }
}
