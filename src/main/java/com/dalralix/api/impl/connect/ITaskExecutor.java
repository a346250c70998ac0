package com.dalralix.api.impl.connect;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Runs a task on the thread its owner chooses.
 */
public interface ITaskExecutor {
    <T> Future<T> executeTask(Callable<T> callable);
}
