/*
 * Carries one line break bar to its listener. The constructor keeps the feed descriptor, listener
 * and bar, and passes the task manager, runnable and exception handler to AbstractPostTask. post()
 * then delivers them through onNLineBreak.
 */
package com.dalralix.api.impl.execution.post;

import com.dalralix.api.IJFRunnable;
import com.dalralix.api.JFException;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedLineBreakListener;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;

public class PostLineBreakTask extends AbstractPostTask {
    private final LineBreakFeedDescriptor feedDescriptor;
    private final IFeedLineBreakListener listener;
    private final ILineBreak bar;

    public PostLineBreakTask(StrategyTaskManager taskManager, IJFRunnable<?> jfRunnable, IStrategyExceptionHandler exceptionHandler,
            LineBreakFeedDescriptor feedDescriptor, IFeedLineBreakListener listener, ILineBreak bar) {
        super(taskManager, jfRunnable, exceptionHandler);
        this.feedDescriptor = feedDescriptor;
        this.listener = listener;
        this.bar = bar;
    }

    /**
     * The descriptor and bar are the final values captured at construction, and a JFException from
     * onNLineBreak propagates out of post().
     */
    @Override
    protected void post() throws JFException {
        listener.onNLineBreak(feedDescriptor, bar);
    }
}
