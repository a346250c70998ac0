package com.dalralix.api.impl.connect;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The thread and context a JFRunnableProcessor runs its runnable with.
 */
public interface JFRunnableTaskManager<CTX> {

    /**
     * The context the processor's runnable is given.
     */
    CTX getContext();

    <V> Future<V> executeTask(Callable<V> task);

    /**
     * Told the processor it serves, which its context's stop reaches.
     */
    void setProcessor(JFRunnableProcessor<CTX, ?> processor);

    /**
     * Ends the thread once the tasks given to it are done.
     */
    void shutdown();
}
