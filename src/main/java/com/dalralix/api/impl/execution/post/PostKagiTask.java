/*
 * Carries one Kagi bar to its listener. The constructor keeps the feed descriptor, listener and
 * bar, and passes the task manager, runnable and exception handler to AbstractPostTask. post()
 * then hands the stored descriptor and bar to onKagi.
 */
package com.dalralix.api.impl.execution.post;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.JFException;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedKagiListener;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;

public class PostKagiTask extends AbstractPostTask {
    private final KagiFeedDescriptor feedDescriptor;
    private final IFeedKagiListener listener;
    private final IKagi bar;

    public PostKagiTask(StrategyTaskManager taskManager, IJFRunnable<?> jfRunnable, IStrategyExceptionHandler exceptionHandler,
            KagiFeedDescriptor feedDescriptor, IFeedKagiListener listener, IKagi bar) {
        super(taskManager, jfRunnable, exceptionHandler);
        this.feedDescriptor = feedDescriptor;
        this.listener = listener;
        this.bar = bar;
    }

    /**
     * A JFException thrown by onKagi leaves post() unchanged, as its throws clause allows.
     */
    @Override
    protected void post() throws JFException {
        listener.onKagi(feedDescriptor, bar);
    }
}
