/*
 * Wraps the delivery of one piece of feed data as a Callable for the strategy's executor.
 * Subclasses say in post what to call on the listener.
 */
package com.dalralix.api.impl.execution.post;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;

import java.util.concurrent.Callable;

/**
 * Hands feed data to a strategy's listener on the strategy's thread; what the listener throws goes
 * to the strategy's exception handler.
 */
public abstract class AbstractPostTask implements Callable<Void> {
    protected final StrategyTaskManager taskManager;
    protected final IJFRunnable<?> jfRunnable;
    protected final IStrategyExceptionHandler exceptionHandler;

    protected AbstractPostTask(StrategyTaskManager taskManager, IJFRunnable<?> jfRunnable,
            IStrategyExceptionHandler exceptionHandler) {
        this.taskManager = taskManager;
        this.jfRunnable = jfRunnable;
        this.exceptionHandler = exceptionHandler;
    }

    protected abstract void post() throws JFException;

    @Override
    public Void call() {
        try {
            // Catching Throwable keeps errors from being stored unread in the Future. They go
            // instead to the handler, tagged with the process id and ON_FEED_DATA.
            post();
        } catch (Throwable t) {
            exceptionHandler.onException(taskManager.getProcessId(), IStrategyExceptionHandler.Source.ON_FEED_DATA, t);
        }
        return null;
    }
}
