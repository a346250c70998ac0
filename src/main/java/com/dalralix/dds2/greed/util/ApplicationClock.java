/*
 * Provides one clock that reports server time from the feed data provider's time manager and falls
 * back to local system time when none is available. A single daemon thread ticks every 250 ms,
 * starting just past a whole-second boundary. On each tick it hands every registered ClockListener
 * the server time, or null when the platform transport is offline. The clock registers itself as a
 * server-time listener lazily, both at construction and on each server-time lookup. shutdown stops
 * the thread, drops the listeners and unregisters the clock from the time manager.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.time.IServerTimeListener;
import com.dalralix.charts.data.datacache.time.ITimeManager;
import com.dalralix.dds2.greed.service.IPlatformTransportService;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationClock implements IServerTimeListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationClock.class);

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static volatile ApplicationClock instance;

    private final List<ClockListener> listeners;
    private final ScheduledExecutorService worker;
    /**
     * Records whether this clock is registered with the time manager, so checkAndSubscribe adds it
     * only while the flag is false and shutdown removes it only when the flag is true.
     */
    private final AtomicBoolean subscribedToServerTime = new AtomicBoolean(false);

    public ApplicationClock() {
        // The synchronized list lets listeners be added and removed from any thread, while
        // updateClockListeners locks the same list for the whole iteration.
        listeners = Collections.synchronizedList(new ArrayList<ClockListener>());

        // create one thread executor
        worker = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // A daemon thread does not keep the JVM alive, so an unstopped clock does not
                // block application exit.
                Thread thread = new Thread(r, "ApplicationClock's tick-tock");
                if (!thread.isDaemon()) {
                    thread.setDaemon(true);
                }
                if (thread.getPriority() != Thread.NORM_PRIORITY) {
                    thread.setPriority(Thread.NORM_PRIORITY);
                }
                return thread;
            }
        });

        // schedules update of clock listeners in a certain point to make clock time values to swap precisely
        long initialDelay = 1000 - System.currentTimeMillis() % 1000 + 30;
        // The initial delay targets 30 ms past the next whole second: if the millis end in 700,
        // the delay is 1000 - 700 + 30 = 330 ms. A fixed rate of 250 ms then keeps every tick at
        // the same offset within each second.
        worker.scheduleAtFixedRate(
                new Runnable() {
                    public void run() {
                        // An exception escaping a scheduleAtFixedRate task cancels all later runs,
                        // so errors are logged and swallowed to keep the clock ticking.
                        try {
                            updateClockListeners();
                        } catch (Exception exc) {
                            LOGGER.error("Unable to notify clock listeners", exc);
                        }
                    }
                },
                initialDelay, 250, TimeUnit.MILLISECONDS);

        checkAndSubscribe(); // try to subscribe as soon as possible if that is not done yet

        LOGGER.info("Start Platform Clock");
    }

    /**
     * Returns singleton instance of ApplicationClock
     *
     * @return instance of ApplicationClock
     */
    public static ApplicationClock getInstance() {
        if (instance == null) {
            instance = new ApplicationClock();
        }
        return instance;
    }

    public void addClockListener(ClockListener clockListener) {
        listeners.add(clockListener);
    }

    public boolean removeClockListener(ClockListener clockListener) {
        return listeners.remove(clockListener);
    }

    /**
     * Shutdowns ApplicationClock's thread clean all listeners
     */
    public void shutdown() {
        // If the feed provider or time manager is gone at this point, the subscription flag stays
        // true and the listener is not removed.
        worker.shutdown();
        listeners.clear();

        if (subscribedToServerTime.get()) {
            FeedDataProvider feedDataProvider = FeedDataProvider.getDefaultInstance();
            if (feedDataProvider != null) {
                ITimeManager timeManager = feedDataProvider.getTimeManager();
                if (timeManager != null) {
                    timeManager.removeServerTimeListener(this);
                    subscribedToServerTime.set(false);
                }
            }
        }
    }

    /**
     * Never null: when getServerTime yields null, local system millis are returned instead.
     */
    public long getTime() {
        Long serverTime = getServerTime();
        if(serverTime==null){
            serverTime=System.currentTimeMillis();
        }
        return serverTime;
    }

    /**
     * Returns null when the feed provider or its time manager is missing. Otherwise it returns the
     * time manager's latency-adjusted server time.
     */
    public Long getServerTime(){
        Long serverTime=null;
        FeedDataProvider feedDataProvider = FeedDataProvider.getDefaultInstance();
        if (feedDataProvider != null) {
            ITimeManager timeManager = feedDataProvider.getTimeManager();
            if (timeManager != null) {
                // The subscription is retried on each lookup because the time manager may only
                // become available after this clock was constructed.
                checkAndSubscribe();
                serverTime = timeManager.getServerTimeWithLatency();
                if(LOGGER.isTraceEnabled()){
                    LOGGER.trace("Server time: " + serverTime);
                }
            } else {
                LOGGER.warn("TimeManager is not initialized. Unable to get server time.");
            }
        } else {
            LOGGER.warn("FeedDataProvider is not initialized. Unable to get server time.");
        }
        return serverTime;
    }

    /**
     * Reports server time only while the platform transport exists and is online. Otherwise it
     * returns null, which listeners receive as "no time".
     */
    private Long getOnlineServerTime(){
        Long serverTime=null;
        IPlatformTransportService transport = PlatformServiceProvider.getInstance().getPlatformTransportService();
        boolean platformIsConnected = transport != null && transport.isOnline();
        if (platformIsConnected) {
            serverTime = getServerTime();
        } else {
            if(LOGGER.isTraceEnabled()){
                LOGGER.trace("Platform is not connected. Platform time tracking stop.");
            }
        }
        return serverTime;
    }

    @Override
    public void serverTimeReceived(Long serverTime, Long delta) {
    }
    /**
     * Iterating a synchronized list needs an explicit lock on it. Each listener's updateTime runs
     * while that lock is held, so add or remove calls from other threads wait for the tick to
     * finish. Each listener gets its own getOnlineServerTime call, so the values within one tick
     * can differ.
     */
    private void updateClockListeners() {
        synchronized (listeners) {
            for (ClockListener clockListener : listeners) {
                clockListener.updateTime(getOnlineServerTime());
            }
        }
    }

    private void checkAndSubscribe() {
        if (!subscribedToServerTime.get()) {
            FeedDataProvider feedDataProvider = FeedDataProvider.getDefaultInstance();
            if (feedDataProvider != null) {
                ITimeManager timeManager = feedDataProvider.getTimeManager();
                if (timeManager != null) {
                    timeManager.addServerTimeListener(this);
                    subscribedToServerTime.set(true);
                }
            }
        }
    }

}
