/*
 * Bridges live line-break updates to a strategy's line-break listener. Each ILineBreak that
 * arrives through newPriceData is wrapped in a PostLineBreakTask and handed to the strategy's
 * JFRunnableProcessor. The constructor builds one LineBreakFeedDescriptor from the period
 * settings, and every posted task carries it. Failures while building or submitting a task go to
 * the inherited onException handler rather than back to the feed.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.nlinebreak;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedLineBreakListener;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.impl.execution.post.PostLineBreakTask;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.dds2.greed.agent.strategy.notification.AbstractLiveBarFeedListenerWrapper;
import com.dalralix.dds2.greed.util.INotificationUtils;

import java.util.concurrent.Callable;

public class LiveLineBreakFeedListenerWrapper
    extends AbstractLiveBarFeedListenerWrapper<IFeedLineBreakListener, ILineBreakLiveFeedListener>
        implements ILineBreakLiveFeedListener {

    /**
     * Created once in the constructor and shared by all posted tasks, so every notification from
     * this wrapper names the same feed.
     */
    private final LineBreakFeedDescriptor feedDescriptor;

    public LiveLineBreakFeedListenerWrapper(IFeedLineBreakListener liveListener,
                                            ILineBreakLiveFeedListener liveBarUpdatedListener, Instrument instrument,
                                            JForexPeriod jForexPeriod, OfferSide offerSide,
                                            IStrategyExceptionHandler exceptionHandler, StrategyTaskManager taskManager,
                                            JFRunnableProcessor strategyProcessor,
                                            INotificationUtils notificationUtils) {
        super(liveListener, liveBarUpdatedListener, instrument, jForexPeriod, offerSide,
                exceptionHandler, taskManager, strategyProcessor, notificationUtils);
        // Copies the time session, creation point, line-break lookback and base period from the
        // JForexPeriod. Unlike the Kagi wrapper, no price range is taken.
        feedDescriptor = new LineBreakFeedDescriptor(instrument, offerSide,
                jForexPeriod.getTimeSession(), jForexPeriod.getCreationPoint(),
                jForexPeriod.getLineBreakLookback(),
                jForexPeriod.getPeriod());
    }

    @Override
    public void newPriceData(ILineBreak lineBreak) {
        try {
            // A new task is built for each update. It bundles the bar, the shared descriptor and
            // the formed-bar listener with the task manager and the strategy's runnable.
            Callable<Void> task = new PostLineBreakTask(taskManager, strategyProcessor.getJfRunnable(), exceptionHandler,
                    feedDescriptor, getLiveBarFormedListener(), lineBreak);
            // The false flag is forwarded to executeTask as is.
            strategyProcessor.executeTask(task, false);
        } catch (Throwable t) {
            onException(t);
        }
    }

}
