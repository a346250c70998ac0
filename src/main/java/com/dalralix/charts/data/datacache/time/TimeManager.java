/*
 * Estimates the current server time by storing a server timestamp and adding the number of
 * one-millisecond pulses counted since it was stored. A puller thread calls loadServerTimeAsynch
 * every ten minutes, which hands requestServerTime to the shared executor; the loaded value goes
 * to reset, which zeroes the counter, restarts the pulse task and notifies server time listeners.
 * getServerTime reads serverTime and the counter together under the instance lock. A shared
 * tracker thread calls localTimeWasChanged, which clears serverTime so the next read or tick
 * causes a reload, and the pulse task reacts to local time gaps of over three seconds by clearing
 * the intraperiod cache.
 */
package com.dalralix.charts.data.datacache.time;

import com.dalralix.api.Instrument;
import com.dalralix.api.impl.connect.PlatformSessionClientBean;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.ICurvesProtocolHandler;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.AlsMessageFactory;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds2.greed.util.NetworkLatencyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps track of the server time, periodically loading it from the server and
 * advancing it locally with a millisecond pulse
 */
public class TimeManager implements ITimeManager, ITimeChangeListener {
    /**
     * The logger
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(TimeManager.class);

    /** Update period for pulse mechanism in milliseconds */
    private static final long DEFAULT_PULSE_PERIOD_MILLISECONDS = 1;

    /** Period in milliseconds between server time requests */
    private static final long DEFAULT_SERVER_REQUEST_PERIOD_MILLISECONDS = TimeUnit.MINUTES.toMillis(10);

    /**
     * Slack added to the elapsed time in loadServerTimeAsynch: with a 10 minute period this is
     * 60000 ms, so a request goes out once more than 540000 ms (9 minutes) have passed since the
     * last load, which lets the ten-minute timer's own runs pass the check despite small
     * scheduling jitter.
     */
    private static final long LOADING_DELAY_MILLISECONDS = DEFAULT_SERVER_REQUEST_PERIOD_MILLISECONDS / 10;

    /**
     * Gap in milliseconds between consecutive pulses beyond which the pulse task calls
     * performSleepTask; pulses are scheduled every millisecond, so this means a stall of more than
     * three seconds.
     */
    private static final long SLEEP_RECOGNIZED_TIMESPAN= 3000;

    /** Server time in milliseconds on last synchronization */
    private volatile Long serverTime;

    /**
     * Local times passed to localTimeWasChanged, before and after the change; both stay null until
     * a change is reported.
     */
    private volatile Long lastSleepModeEnteringTime;

    private volatile Long lastSleepModeExitingTime;

    /**
     * Single daemon thread that only runs the periodic server time pull, separate from the pulse
     * thread.
     */
    private final ScheduledExecutorService requestServerTimer;

    /** The counter of pulse events */
    private final PulseCounter counter;

    /** Local time in milliseconds of the last server time request */
    private volatile long lastServerTimeLoad;

    /** A current timer scheduling pulses */
    private ScheduledFuture<?> scheduledFuture;

    /** Common executor for asynchronous tasks */
    private final ExecutorService actionsExecutorService;

    /** A periodical executor service */
    private final ScheduledExecutorService scheduledExecutorService;

    /**
     * Synchronized list; getServerTimeListeners copies it, so firing iterates a snapshot that add
     * and remove cannot alter mid-loop.
     */
    private List<IServerTimeListener> serverTimeListeners;

    /** The instance of server protocol handler */
    private final ICurvesProtocolHandler serverProtocolHandler;

    /**
     * Lets only the first tick after construction, or after a local time change, reach
     * getServerTime in tickReceived; that tick clears it and localTimeWasChanged sets it again.
     */
    private AtomicBoolean handleTicks = new AtomicBoolean(true);

    /**
     * One tracker thread shared by all instances, created by the first constructor under the class
     * lock; each instance registers itself there and leaves in dispose.
     */
    private static TimeChangeTrackerThread timeChangeTrackerThread;

    /**
     * Local wall time of the previous pulse, -1 until the first pulse, used to detect stalls.
     */
    volatile long lastKnownLocalTime = -1;

    IFeedDataProvider feedDataProvider;

    /**
     * Builds the pulse and puller executors, starts pulling with no initial delay and registers
     * with the shared tracker thread. lastServerTimeLoad starts at 0, so the first pull passes the
     * elapsed-time check and submits a request if the handler is online.
     */
    public TimeManager(final ICurvesProtocolHandler serverProtocolHandler, final IFeedDataProvider feedDataProvider, final ExecutorService executorService) {
        super();
        this.serverProtocolHandler = serverProtocolHandler;
        this.feedDataProvider = feedDataProvider;
        this.actionsExecutorService = executorService;
        this.counter = new PulseCounter();
        this.serverTimeListeners = Collections.synchronizedList(new ArrayList<IServerTimeListener>());

        // Threads inherit daemon status and priority from their creator, so both are forced here:
        // daemon so the executor does not keep the JVM alive, and normal priority.
        scheduledExecutorService = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "TimeManager Pulse");
                if (!thread.isDaemon()) {
                    thread.setDaemon(true);
                }
                if (thread.getPriority() != Thread.NORM_PRIORITY) {
                    thread.setPriority(Thread.NORM_PRIORITY);
                }

                return thread;
            }
        });

        requestServerTimer = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Server Time Puller");
                if (!thread.isDaemon()) {
                    thread.setDaemon(true);
                }
                if (thread.getPriority() != Thread.NORM_PRIORITY) {
                    thread.setPriority(Thread.NORM_PRIORITY);
                }

                return thread;
            }
        });

        requestServerTimer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    loadServerTimeAsynch();
                } catch (Exception exc) {
                    LOGGER.error("Unable to reset TimeManager", exc);
                }
            }
        }, 0, DEFAULT_SERVER_REQUEST_PERIOD_MILLISECONDS, TimeUnit.MILLISECONDS);
        synchronized (TimeManager.class) {
            if (timeChangeTrackerThread == null) {
                timeChangeTrackerThread = new TimeChangeTrackerThread();
                timeChangeTrackerThread.start();
            }
            timeChangeTrackerThread.add(this);
    	}
        LOGGER.debug("Time Manager initialized");
    }

    /* (non-Javadoc)
     * @see com.dalralix.charts.data.datacache.time.ITimeManager#getServerTime()
     */
    @Override
    public Long getServerTime() {
        // Returns null while no server time is known, after asking for a load; the throttle in
        // loadServerTimeAsynch keeps repeated calls from sending repeated requests.
        Long result = null;

        if (serverTime == null) {
            loadServerTimeAsynch();
        } else {
            //synchronization block is necessary to avoid ambiguous results
            //on inconsistent server time and counter
            synchronized (this) {
                if (serverTime == null) {
                    loadServerTimeAsynch();
                } else {
                    //value is read twice to return result inside successfully
                    //obtained data from the volatile variable
                    result = serverTime;

                    // Each pulse counts one millisecond, so a base of 1000 with 250 pulses since
                    // reset yields 1250; reading both under the lock matches reset, which changes
                    // both while holding it.
                    long elapsed = counter.value() * DEFAULT_PULSE_PERIOD_MILLISECONDS;
                    result += elapsed;
                }
            }
        }

        return result;
    }

    /**
     * Adds the weighted network latency from NetworkLatencyUtils to the estimate; a null estimate
     * passes through unchanged.
     */
    @Override
    public Long getServerTimeWithLatency() {
        Long result = getServerTime();
        if (result != null) {
            result += NetworkLatencyUtils.getWeightedLatency();
        }

        return result;
    }

    @Override
    public void addServerTimeListener(IServerTimeListener l) {
        serverTimeListeners.add(l);
    }

    @Override
    public void removeServerTimeListener(IServerTimeListener l) {
        serverTimeListeners.remove(l);
    }

    @Override
    public List<IServerTimeListener> getServerTimeListeners() {
        List<IServerTimeListener> listeners = new ArrayList<IServerTimeListener>();
        listeners.addAll(serverTimeListeners);
        return listeners;
    }

    /**
     * Registers with the shared tracker thread, not with this instance, so the listener hears
     * about local time changes independently of this manager.
     */
    @Override
    public void addTimeChangeListener(ITimeChangeListener l) {
        timeChangeTrackerThread.add(l);
    }

    @Override
    public void removeTimeChangeListener(ITimeChangeListener l) {
        timeChangeTrackerThread.remove(l);
    }

    /* (non-Javadoc)
     * @see com.dalralix.charts.data.datacache.time.ITimeManager#dispose()
     */
    @Override
    public void dispose() {
        // Stops pulses and pulls for this instance only; the shared tracker thread is not stopped
        // here, only told to drop this listener.
        scheduledExecutorService.shutdown();
        requestServerTimer.shutdown();
        serverTimeListeners.clear();
        timeChangeTrackerThread.remove(this);
        LOGGER.debug("Time Manager shutdown");
        feedDataProvider = null;
    }

    @Override
    public void localTimeWasChanged(long timeBeforeChange, long timeAfterChange) {
        // Clearing serverTime under the lock makes getServerTime return null and request a reload,
        // and re-arming handleTicks lets the next tick set the base from the tick time if no
        // server time has arrived by then.
        synchronized (this) {
            serverTime = null;
            handleTicks.set(true);
            lastSleepModeEnteringTime = timeBeforeChange;
            lastSleepModeExitingTime = timeAfterChange;
            LOGGER.warn("Local time was changed, was<" + DateUtils.format(timeBeforeChange) + ">, now<" + DateUtils.format(timeAfterChange) + ">");
        }
    }

    @Override
    public Long getLastSleepModeEnteringTime() {
        return lastSleepModeEnteringTime;
    }

    @Override
    public Long getLastSleepModeExitingTime() {
        return lastSleepModeExitingTime;
    }

    @Override
    public void tickReceived(long tickTime) {
        // compareAndSet lets a single tick through per arming; if server time is still unknown,
        // that tick's time becomes the base until a loaded server time replaces it through reset.
        if (handleTicks.compareAndSet(true, false)) {

            Long serverTime = getServerTime();
            if (serverTime == null) {
                reset(tickTime);
            }
        }
    }

    /**
     * Runs the request on the caller's thread and bypasses the throttle, but still records the
     * load time, so the next scheduled pull skips until nine minutes have passed.
     */
    @Override
    public void forceServerTimeLoadingSynch() {
        if (isOnline()) {
            lastServerTimeLoad = System.currentTimeMillis();
            requestServerTime();
        }
    }

    /**
     * Cancels the old pulse task and zeroes the counter before storing the new base, so pulses
     * counted against the old base are not added to the new one; a null time leaves no pulse task
     * running and notifies nobody.
     */
    private synchronized void reset(Long time) {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        counter.reset();
        serverTime = time;

        if (time != null) {
            scheduledFuture = scheduledExecutorService.
                    scheduleAtFixedRate(new Pulse(), DEFAULT_PULSE_PERIOD_MILLISECONDS,
                            DEFAULT_PULSE_PERIOD_MILLISECONDS, TimeUnit.MILLISECONDS);
            fireServerTimeReceived();
        }
    }

    /**
     * Checks whether server's protocol handler is in the state of connectivity with
     * a server and is able to request something
     * @return true if the protocol handler is in the online state, false otherwise
     */
    private boolean isOnline() {
        // Uses a zero wait for the connection check on the Swing event dispatch thread and 20 ms
        // on other threads.
        long timeoutInMillis = SwingUtilities.isEventDispatchThread() ? 0 : 20;
        return serverProtocolHandler != null && serverProtocolHandler.isTransportClientOnline(timeoutInMillis);
    }

    /**
     * Loads server time asynchronously and notifies listeners
     */
    private void loadServerTimeAsynch() {
        if (isOnline()) {
            // Math.abs turns a backward jump of the local clock into a positive gap, so such a
            // jump can also trigger a request.
            long interval = Math.abs(System.currentTimeMillis() - lastServerTimeLoad) + LOADING_DELAY_MILLISECONDS;
            if (interval > DEFAULT_SERVER_REQUEST_PERIOD_MILLISECONDS) {
                // The load time is set before submitting, so callers that run after this line see
                // it and skip submitting another request.
                lastServerTimeLoad = System.currentTimeMillis();
                actionsExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        requestServerTime();
                    }
                });
            }
        }
    }

    /**
     * Called from reset only after a non-null base was stored under the same lock, so the
     * latency-adjusted time is present; delta is how far it is ahead of the local clock, e.g. 5000
     * when it reads 10:00:05 and the local clock 10:00:00. A throwing listener is logged and the
     * rest are still called.
     */
    private void fireServerTimeReceived() {
        List<IServerTimeListener> listeners = getServerTimeListeners();
        Long serverTimeWithLatency = getServerTimeWithLatency();
        Long delta = serverTimeWithLatency - System.currentTimeMillis();
        for (IServerTimeListener l : listeners) {
            try {
                l.serverTimeReceived(serverTimeWithLatency, delta);
            } catch (Throwable t) {
                LOGGER.error(t.getMessage(), t);
            }
        }
    }

    /**
     * The counter of pulse events
     */
    private class PulseCounter {
        /** To track the number of pulses */
        private AtomicLong count = new AtomicLong(0);

        /** Increments the pulse counter */
        public void increment() {
            count.incrementAndGet();
        }

        /** Resets the pulse counter */
        public void reset() {
            count.set(0);
        }

        /**
         * Obtains the current counter value
         * @return the current counter value
         */
        public long value() {
            return count.get();
        }
    }

    /**
     * The task that implements the pulse mechanism
     */
    private class Pulse implements Runnable {

        /**
         * Counts only while a base exists. If the previous pulse ran at 10:00:00.000 and this one
         * runs after 10:00:03.000, performSleepTask is called; the first pulse only records the
         * time because lastKnownLocalTime starts at -1.
         */
        @Override
        public void run() {
            if (TimeManager.this.serverTime != null) {
                TimeManager.this.counter.increment();
            }
            if (TimeManager.this.lastKnownLocalTime > 0
                    && TimeManager.this.lastKnownLocalTime  + SLEEP_RECOGNIZED_TIMESPAN < System.currentTimeMillis()) {
                performSleepTask();
            }
            TimeManager.this.lastKnownLocalTime = System.currentTimeMillis();
        }
    }

    /**
     * Hands the intraperiod cache clearing for all instruments to the shared executor, so the
     * pulse thread does not wait on it.
     */
    void performSleepTask() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                feedDataProvider.getLocalCacheManager().clearIntraperiodCacheFolderAndKeepIt(Instrument.values());
            }
        };
        actionsExecutorService.execute(task);
    }

    /**
     * Asks for the server system time first and falls back to the latency-based load only when
     * that yields null. The chosen value goes to reset even when both are null, which stops pulses
     * and leaves getServerTime returning null until the next load.
     */
    private void requestServerTime() {
        if (isOnline()) {
            try {
                Long serverSystemTime = loadSafeServerSystemTime();

                Long serverLatencyBasedTime = null;
                if (serverSystemTime == null) {
                    serverLatencyBasedTime= serverProtocolHandler.loadServerTime(new LoadingProgressAdapter() {});
                }
                logServerTimeLoaded(serverSystemTime, serverLatencyBasedTime);

                reset(serverSystemTime != null ? serverSystemTime : serverLatencyBasedTime);
            } catch (Throwable t) {
                LOGGER.error(t.getMessage(), t);
            }
        }
    }


    /**
     * Posts the loaded values to the remote log for one platform type only, writing n/a for values
     * that were not loaded; a failure here is logged and does not prevent the reset that follows.
     */
    private void logServerTimeLoaded(Long serverSystemTime, Long serverLatencyBasedTime) {
        if (!PlatformSessionClientBean.getInstance().isPlatformTypeJForex()) {
            return;
        }
        // Post a server time loaded message to the log repository
        // for analysis together with platform logs
        try {
            AlsMessageBean timeChangedAlsMessageBean = AlsMessageFactory.createServerTimeLoadedAlsMessageBean(
                    new Date().toString(),
                    DateUtils.format(System.currentTimeMillis()),
                    serverSystemTime == null ? "n/a" : DateUtils.format(serverSystemTime),
                    serverLatencyBasedTime == null ? "n/a" : DateUtils.format(serverLatencyBasedTime));
            INotificationUtils notificationUtils = PlatformServiceProvider.getInstance().getNotificationUtils();
            notificationUtils.postMessage(timeChangedAlsMessageBean);
        } catch (Exception e) {
            LOGGER.error("Failed to log server time loaded", e);
        }
    }


    /**
     * Turns any failure of the system time request into null, which requestServerTime takes as the
     * cue to try the latency-based load.
     */
    private Long loadSafeServerSystemTime() {
        try {
            Long loadedTime = serverProtocolHandler.loadServerSystemTime();
            return loadedTime;
        } catch (Throwable t) {
            LOGGER.error(t.getMessage(), t);
        }
        return null;
    }

}
