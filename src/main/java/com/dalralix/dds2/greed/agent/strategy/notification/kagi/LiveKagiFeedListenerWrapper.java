/*
 * Bridges live Kagi updates to a strategy's Kagi listener. Each IKagi that arrives through
 * newPriceData is wrapped in a PostKagiTask and handed to the strategy's JFRunnableProcessor. The
 * constructor builds one KagiFeedDescriptor from the period settings, and every posted task
 * carries that descriptor. Failures while building or submitting a task go to the inherited
 * onException.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.kagi;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedKagiListener;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.impl.execution.post.PostKagiTask;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.dds2.greed.agent.strategy.notification.AbstractLiveBarFeedListenerWrapper;
import com.dalralix.dds2.greed.util.INotificationUtils;

import java.util.concurrent.Callable;

public class LiveKagiFeedListenerWrapper extends AbstractLiveBarFeedListenerWrapper<IFeedKagiListener, IKagiLiveFeedListener> implements IKagiLiveFeedListener {

    /**
     * Built once in the constructor and reused for every task, so all notifications from one
     * wrapper report the same feed identity.
     */
    private final KagiFeedDescriptor feedDescriptor;

    public LiveKagiFeedListenerWrapper(IFeedKagiListener liveListener, IKagiLiveFeedListener liveBarUpdatedListener,
                                       Instrument instrument, JForexPeriod jForexPeriod, OfferSide offerSide,
                                       IStrategyExceptionHandler exceptionHandler, StrategyTaskManager taskManager,
                                       JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils) {
        super(liveListener, liveBarUpdatedListener, instrument, jForexPeriod, offerSide,
                exceptionHandler, taskManager, strategyProcessor, notificationUtils);
        // Copies the price range, which the manager's validator calls the turnaround amount, along
        // with the time session, creation point and base period from the JForexPeriod.
        feedDescriptor = new KagiFeedDescriptor(instrument, offerSide, jForexPeriod.getPriceRange(),
                jForexPeriod.getTimeSession(), jForexPeriod.getCreationPoint(), jForexPeriod.getPeriod());
    }

    @Override
    public void newPriceData(IKagi kagi) {
        try {
            Callable<Void> task = new PostKagiTask(taskManager, strategyProcessor.getJfRunnable(),
                    exceptionHandler, feedDescriptor, getLiveBarFormedListener(), kagi);
            // One task is created and submitted for each newPriceData call. The false flag is
            // passed to executeTask unchanged.
            strategyProcessor.executeTask(task, false);
        } catch (Throwable t) {
            onException(t);
        }
    }
}
