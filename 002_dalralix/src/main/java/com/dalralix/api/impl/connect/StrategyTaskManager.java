package com.dalralix.api.impl.connect;

import com.dalralix.api.IStrategy;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.StrategyDependencyProvider;

import java.util.Collections;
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
 * strategy's own thread, one after the other.
 */
public class StrategyTaskManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(StrategyTaskManager.class);

    private final ClientImpl client;
    private final long processId;
    private final IStrategy strategy;
    private final ExecutorService executor;
    private final StrategyContext context;

    StrategyTaskManager(ClientImpl client, long processId, IStrategy strategy) {
        this.client = client;
        this.processId = processId;
        this.strategy = strategy;
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Strategy " + processId);
            thread.setDaemon(true);
            return thread;
        });
        this.context = new StrategyContext(this);
    }

    public long getProcessId() {
        return processId;
    }

    ClientImpl getClient() {
        return client;
    }

    /**
     * Fills the strategy's injected fields and runs onStart; returns when onStart is done.
     */
    void start() throws Exception {
        try {
            executor.submit(() -> {
                StrategyDependencyProvider.inject(strategy, context);
                strategy.onStart(context);
                return null;
            }).get();
        } catch (ExecutionException e) {
            executor.shutdownNow();
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * Runs onStop and ends the strategy's thread.
     */
    void stop() {
        try {
            executor.submit(() -> {
                strategy.onStop();
                return null;
            }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.error("Strategy " + processId + " failed to stop: " + e, e);
        }
        context.setSubscribedInstruments(Collections.emptySet());
        executor.shutdown();
    }

    <T> Future<T> executeTask(Callable<T> callable) {
        return executor.submit(callable);
    }

    /**
     * Calls the strategy on its thread; an exception it throws is logged.
     */
    void post(StrategyCall call) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            try {
                call.run(strategy);
            } catch (Throwable t) {
                LOGGER.error("Strategy " + processId + " failed: " + t, t);
            }
        });
    }

    interface StrategyCall {
        void run(IStrategy strategy) throws JFException;
    }
}
