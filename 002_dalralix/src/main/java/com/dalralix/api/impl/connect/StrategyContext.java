package com.dalralix.api.impl.connect;

import com.dalralix.api.IAccount;
import com.dalralix.api.IConsole;
import com.dalralix.api.IContext;
import com.dalralix.api.IDataService;
import com.dalralix.api.IEngine;
import com.dalralix.api.IHistory;
import com.dalralix.api.IIndicators;
import com.dalralix.api.IReportService;
import com.dalralix.api.IUserInterface;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.JFUtils;
import com.dalralix.api.impl.History;
import com.dalralix.api.impl.NotificationConsoleImpl;
import com.dalralix.api.indicators.Indicators;
import com.dalralix.api.instrument.subscribe.InstrumentManager;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds2.greed.agent.indicator.AccountProvider;
import com.dalralix.dds2.greed.util.JForexUtils;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The context of a running strategy: its engine and account, its ticks and tasks. The services the
 * client does not offer are null.
 */
class StrategyContext implements IContext {
    private final StrategyTaskManager taskManager;
    private final History history;
    /**
     * Hands the live ticks of the subscribed instruments to the strategy, on its thread.
     */
    private final LiveFeedListener tickListener = new LiveFeedListener() {
        @Override
        public void newTick(Instrument instrument, TickData tick) {
            taskManager.post(strategy -> strategy.onTick(instrument, tick));
        }

        @Override
        public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open,
                double close, double low, double high, double vol) {
        }
    };
    private volatile Set<Instrument> subscribedInstruments = Collections.emptySet();
    private final EngineImpl engine;
    private final IConsole console;
    private final JFUtils utils;
    private volatile boolean stopped;

    StrategyContext(StrategyTaskManager taskManager) {
        this.taskManager = taskManager;
        this.history = new History(FeedDataProvider.getDefaultInstance(), taskManager.getClient().getTransport());
        this.engine = new EngineImpl(taskManager, taskManager.getClient().getTransport());
        this.console = new NotificationConsoleImpl(NotificationUtilsProvider.getNotificationUtils());
        this.utils = new JForexUtils(history, this, engine);
    }

    /**
     * Stops the strategy as the client does, on a thread of its own, as it waits for the
     * strategy's thread to run onStop.
     */
    @Override
    public void stop() {
        Thread thread = new Thread(() -> taskManager.getClient().stopStrategy(taskManager.getProcessId()),
                "Stop strategy " + taskManager.getProcessId());
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Ends the strategy's use of the servers.
     */
    void release() {
        stopped = true;
        setSubscribedInstruments(Collections.emptySet());
        // the instruments no one else uses are unsubscribed
        InstrumentManager instrumentManager = taskManager.getClient().getInstrumentManager();
        instrumentManager.unsubscribeFromSDK(taskManager, Collections.emptySet(),
                new HashSet<>(instrumentManager.getInstrumentsSubscribedByRunnable(taskManager)), null);
        instrumentManager.removeInstrumentsSubscribedByRunnable(taskManager);
        engine.stop();
    }

    @Override
    public IEngine getEngine() {
        return engine;
    }

    @Override
    public IConsole getConsole() {
        return console;
    }

    @Override
    public IAccount getAccount() {
        return AccountProvider.getAccount();
    }

    @Override
    public IDataService getDataService() {
        return null;
    }

    @Override
    public IHistory getHistory() {
        return history;
    }

    private Indicators indicators;

    /**
     * The indicators over the context's history, made at the first call.
     */
    @Override
    public synchronized IIndicators getIndicators() {
        if (indicators == null) {
            indicators = new Indicators(history);
        }
        return indicators;
    }

    @Override
    public IReportService getReportService() {
        return null;
    }

    @Override
    public IUserInterface getUserInterface() {
        return null;
    }

    @Override
    public JFUtils getUtils() {
        return utils;
    }

    @Override
    public <T> Future<T> executeTask(Callable<T> callable) {
        return taskManager.executeTask(callable);
    }

    @Override
    public synchronized void setSubscribedInstruments(Set<Instrument> instruments) {
        Set<Instrument> previous = subscribedInstruments;
        subscribedInstruments = Collections.unmodifiableSet(new HashSet<>(instruments));
        // the quotes come once the server has answered the subscription
        taskManager.getClient().getInstrumentManager().setSubscribedInstruments(taskManager, subscribedInstruments, true);
        FeedDataProvider feedDataProvider = FeedDataProvider.getDefaultInstance();
        for (Instrument instrument : previous) {
            if (!subscribedInstruments.contains(instrument)) {
                feedDataProvider.unsubscribeFromLiveFeed(instrument, tickListener);
            }
        }
        for (Instrument instrument : subscribedInstruments) {
            if (!previous.contains(instrument)) {
                feedDataProvider.subscribeToLiveFeed(instrument, tickListener);
            }
        }
    }

    /**
     * The feed subscribes at once, so the subscription is done when the call returns either way.
     */
    @Override
    public void setSubscribedInstruments(Set<Instrument> instruments, boolean lock) {
        setSubscribedInstruments(instruments);
    }

    @Override
    public Set<Instrument> getSubscribedInstruments() {
        return subscribedInstruments;
    }
}
