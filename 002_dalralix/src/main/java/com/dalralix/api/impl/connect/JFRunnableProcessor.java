package com.dalralix.api.impl.connect;

import com.dalralix.api.IJFRunnable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Runs tasks on a running strategy's thread.
 */
public interface JFRunnableProcessor {

    IJFRunnable<?> getJfRunnable();

    /**
     * @param synchronous true to wait until the task has run
     */
    <T> Future<T> executeTask(Callable<T> task, boolean synchronous);
}
