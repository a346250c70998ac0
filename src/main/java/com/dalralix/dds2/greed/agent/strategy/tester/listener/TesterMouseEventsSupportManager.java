/*
 * Callables passed to executeTask are queued and run later, on whichever thread calls
 * proceedStrategyMouseCallbackEvents. Their futures complete only at that point.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.listener;

import com.dalralix.api.impl.connect.ITaskExecutor;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class TesterMouseEventsSupportManager implements ITaskExecutor{
    Queue<FutureTask<?>> taskQueue = new ConcurrentLinkedQueue<>();
    
    public void proceedStrategyMouseCallbackEvents(){
        // Tasks queued while draining are also run in the same call.
        while (!taskQueue.isEmpty()){
            FutureTask<?> task = taskQueue.poll();
            // FutureTask captures any exception in its future, so one failing task does not stop
            // the loop.
            task.run();
        }
    }
    
    @Override
    public <T> Future<T> executeTask(Callable<T> callable) {
        FutureTask<T> future = new FutureTask<>(callable);
        taskQueue.offer(future);
        return future;
    }
}
