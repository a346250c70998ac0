/*
 * Holds a strategy's two listeners, the formed-bar listener of type L and the in-progress listener
 * of type LL, with the instrument, period and offer side they were subscribed for. The exception
 * handler, task manager and processor are exposed to subclasses, which do the delivery.
 * onException is the shared path for reporting a failed delivery.
 */
package com.dalralix.dds2.greed.agent.strategy.notification;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.dds2.greed.util.INotificationUtils;

/**
 * Holds a strategy's listener of formed bars and the listener of the bar in progress, with what
 * is needed to call them on the strategy's thread.
 */
public abstract class AbstractLiveBarFeedListenerWrapper<L, LL> {
    private final L liveBarFormedListener;
    private final LL liveBarUpdatedListener;
    private final Instrument instrument;
    private final JForexPeriod jForexPeriod;
    private final OfferSide offerSide;
    private final INotificationUtils notificationUtils;
    /**
     * Protected, like the two fields below, so subclasses can run and report deliveries; the
     * handler and task manager may be null, which onException checks.
     */
    protected final IStrategyExceptionHandler exceptionHandler;
    protected final StrategyTaskManager taskManager;
    protected final JFRunnableProcessor strategyProcessor;

    protected AbstractLiveBarFeedListenerWrapper(L liveBarFormedListener, LL liveBarUpdatedListener, Instrument instrument,
            JForexPeriod jForexPeriod, OfferSide offerSide, IStrategyExceptionHandler exceptionHandler,
            StrategyTaskManager taskManager, JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils) {
        this.liveBarFormedListener = liveBarFormedListener;
        this.liveBarUpdatedListener = liveBarUpdatedListener;
        this.instrument = instrument;
        this.jForexPeriod = jForexPeriod;
        this.offerSide = offerSide;
        this.exceptionHandler = exceptionHandler;
        this.taskManager = taskManager;
        this.strategyProcessor = strategyProcessor;
        this.notificationUtils = notificationUtils;
    }

    public L getLiveBarFormedListener() {
        return liveBarFormedListener;
    }

    public LL getLiveBarUpdatedListener() {
        return liveBarUpdatedListener;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public JForexPeriod getJForexPeriod() {
        return jForexPeriod;
    }

    public OfferSide getOfferSide() {
        return offerSide;
    }

    /**
     * A failure to hand the data to the strategy: its exception handler hears of it, else the
     * user.
     */
    protected void onException(Throwable t) {
        // The handler needs the task manager's process id, so it is used only when both are
        // present; otherwise the notification utilities post an error message with the throwable,
        // and when those are null too nothing is reported.
        if (exceptionHandler != null && taskManager != null) {
            exceptionHandler.onException(taskManager.getProcessId(), IStrategyExceptionHandler.Source.ON_FEED_DATA, t);
        } else if (notificationUtils != null) {
            notificationUtils.postErrorMessage("Feed data of " + instrument + " not delivered: " + t, t, false);
        }
    }
}
