/*
 * Carries one Renko bar to its listener. The constructor keeps the feed descriptor, listener and
 * bar, and passes the task manager, runnable and exception handler to AbstractPostTask. post()
 * then calls onRenkoBar with the stored descriptor and bar.
 */
package com.dalralix.api.impl.execution.post;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.JFException;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedRenkoListener;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;

public class PostRenkoTask extends AbstractPostTask {
    private final RenkoFeedDescriptor feedDescriptor;
    private final IFeedRenkoListener listener;
    private final IRenkoBar bar;

    public PostRenkoTask(StrategyTaskManager taskManager, IJFRunnable<?> jfRunnable, IStrategyExceptionHandler exceptionHandler,
            RenkoFeedDescriptor feedDescriptor, IFeedRenkoListener listener, IRenkoBar bar) {
        super(taskManager, jfRunnable, exceptionHandler);
        this.feedDescriptor = feedDescriptor;
        this.listener = listener;
        this.bar = bar;
    }

    /**
     * The fields are final, so each task delivers only the one bar it was built with; a
     * JFException from onRenkoBar leaves post() as thrown.
     */
    @Override
    protected void post() throws JFException {
        listener.onRenkoBar(feedDescriptor, bar);
    }
}
