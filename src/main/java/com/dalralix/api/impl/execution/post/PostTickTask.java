/*
 * Carries one tick of an instrument to a tick feed listener. The constructor keeps the listener,
 * instrument and tick, and hands the task manager, runnable and exception handler to
 * AbstractPostTask. post() then calls onTick with them.
 */
package com.dalralix.api.impl.execution.post;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.feed.ITickFeedListener;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;

public class PostTickTask extends AbstractPostTask {
    private final ITickFeedListener listener;
    private final Instrument instrument;
    private final ITick tick;

    public PostTickTask(StrategyTaskManager taskManager, IJFRunnable<?> jfRunnable, IStrategyExceptionHandler exceptionHandler,
            ITickFeedListener listener, Instrument instrument, ITick tick) {
        super(taskManager, jfRunnable, exceptionHandler);
        this.listener = listener;
        this.instrument = instrument;
        this.tick = tick;
    }

    /**
     * Unlike the bar tasks, this post() declares no JFException, so onTick is called here with no
     * checked exception to pass on.
     */
    @Override
    protected void post() {
        listener.onTick(instrument, tick);
    }
}
