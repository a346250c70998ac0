/*
 * Routes work on the bars in progress of price aggregation feeds to one helper per data type.
 * Listener and loading calls pick a helper by the descriptor's data type, and a type with no
 * helper throws IllegalArgumentException. processTick records each live tick in a per-instrument
 * window of recent ticks and then hands it to every helper. Each helper is given this generator,
 * whose waitForTicks, processLastReceivedTicksWhileLastBarWasLoading and invoke read that window
 * or run tasks on one daemon thread. close stops that thread.
 */
package com.dalralix.charts.data.datacache.intraperiod;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.intraperiod.ibgh.AbstractIBGHelper;
import com.dalralix.charts.data.datacache.intraperiod.ibgh.KagiIBGHelper;
import com.dalralix.charts.data.datacache.intraperiod.ibgh.LineBreakIBGHelper;
import com.dalralix.charts.data.datacache.intraperiod.ibgh.PointAndFigureIBGHelper;
import com.dalralix.charts.data.datacache.intraperiod.ibgh.PriceRangeIBGHelper;
import com.dalralix.charts.data.datacache.intraperiod.ibgh.RenkoIBGHelper;
import com.dalralix.charts.data.datacache.intraperiod.ibgh.TickBarIBGHelper;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.priceaggregation.dataprovider.IPriceAggregationDataProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the bars in progress of the feeds that have listeners up to date with the live ticks:
 * each data type (tick bars, range bars, Renko, point and figure, Kagi and line break) has a
 * helper that loads the bar in progress once and then goes on from the ticks passed to
 * {@link #processTick}.
 */
public class IntraperiodBarsGenerator implements IIntraperiodBarsGenerator {

    /**
     * Ticks kept per instrument to replay after a bar in progress was loaded.
     */
    private static final int LAST_TICKS_KEPT = 10000;
    /**
     * Upper bound for waitForTicks, which polls in 50 ms steps, so at most about 40 polls.
     */
    private static final long FIRST_TICK_WAIT_MILLIS = 2000;

    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final Map<DataType, AbstractIBGHelper> helpers = new EnumMap<>(DataType.class);
    /**
     * One deque per instrument, made on its first tick. ArrayDeque is not thread-safe, so every
     * access synchronizes on the deque itself.
     */
    private final Map<Instrument, Deque<TickData>> lastTicks = new ConcurrentHashMap<>();
    /**
     * A single daemon thread runs invoked tasks in the order given and does not keep the JVM
     * alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "IntraperiodBarsGenerator");
        thread.setDaemon(true);
        return thread;
    });

    public IntraperiodBarsGenerator(IPACacheManager paCacheManager, IPriceAggregationDataProvider priceAggregationDataProvider) {
        helpers.put(DataType.TICK_BAR, new TickBarIBGHelper(paCacheManager, priceAggregationDataProvider, this));
        helpers.put(DataType.RENKO, new RenkoIBGHelper(paCacheManager, priceAggregationDataProvider, this));
        helpers.put(DataType.PRICE_RANGE_AGGREGATION, new PriceRangeIBGHelper(paCacheManager, priceAggregationDataProvider, this));
        helpers.put(DataType.POINT_AND_FIGURE, new PointAndFigureIBGHelper(paCacheManager, priceAggregationDataProvider, this));
        helpers.put(DataType.KAGI, new KagiIBGHelper(paCacheManager, priceAggregationDataProvider, this));
        helpers.put(DataType.LINE_BREAK, new LineBreakIBGHelper(paCacheManager, priceAggregationDataProvider, this));
    }

    /**
     * A copy of the bar, for listeners that must not see it change.
     */
    public static <G extends AbstractPriceAggregationData> G createClone(G bar) {
        // Null gives null; the cast takes clone to return an object of the bar's own class.
        return bar == null ? null : (G) bar.clone();
    }

    private AbstractIBGHelper getHelper(DataType dataType) {
        AbstractIBGHelper helper = helpers.get(dataType);
        // Any data type other than the six put in the constructor ends here.
        if (helper == null) {
            throw new IllegalArgumentException("No live bars of " + dataType);
        }
        return helper;
    }

    @Override
    public void processTick(Instrument instrument, TickData tick) {
        // computeIfAbsent makes a single deque even when first ticks of one instrument arrive on
        // two threads at once.
        Deque<TickData> ticks = lastTicks.computeIfAbsent(instrument, i -> new ArrayDeque<>());
        synchronized (ticks) {
            ticks.addLast(tick);
            // Keeps the newest 10000: the 10001st tick drops the oldest, so a replay covers only
            // that window.
            if (ticks.size() > LAST_TICKS_KEPT) {
                ticks.removeFirst();
            }
        }
        for (AbstractIBGHelper helper : helpers.values()) {
            // Every helper gets every tick of every instrument.
            helper.processTick(instrument, tick);
        }
    }

    /**
     * Waits a little for the instrument's first live tick, while the waitable still needs it;
     * false when it no longer does.
     */
    public boolean waitForTicks(Instrument instrument, IWaitable waitable) {
        long end = System.currentTimeMillis() + FIRST_TICK_WAIT_MILLIS;
        // The loop stops as soon as any tick of the instrument has been recorded, or the 2000 ms
        // are up.
        while (!lastTicks.containsKey(instrument) && System.currentTimeMillis() < end) {
            // Once the waitable no longer needs the tick, false is returned at once.
            if (!waitable.mustWait()) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Sets the cleared interrupt flag again and gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // After a tick or a timeout, the answer is whether the waitable still needs it, so a
        // timeout without any tick can still give true.
        return waitable.mustWait();
    }

    /**
     * Passes the kept ticks of the instrument later than the time to the processor.
     */
    public void processLastReceivedTicksWhileLastBarWasLoading(long time, Instrument instrument, ITickProcessor processor) {
        Deque<TickData> ticks = lastTicks.get(instrument);
        if (ticks == null) {
            return;
        }
        // Matching ticks are copied under the lock and the processor runs after it is released, so
        // processTick on other threads is not blocked meanwhile.
        List<TickData> later = new ArrayList<>();
        synchronized (ticks) {
            for (TickData tick : ticks) {
                // Strictly later: with time 1000, a tick at 1001 is replayed and one at 1000 is
                // not.
                if (tick.getTime() > time) {
                    later.add(tick);
                }
            }
        }
        for (TickData tick : later) {
            processor.processTick(tick);
        }
    }

    /**
     * Runs the task on the generator's thread.
     */
    public void invoke(Runnable task) {
        // After close, the executor is shut down and execute throws RejectedExecutionException.
        executor.execute(task);
    }

    @Override
    public <D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>, L extends IPriceAggregationLiveFeedListener<D>> void startToFillInProgress(
            FD feedDescriptor, L feedListener) {
        // Each call gets a fresh progress listener and no loading statistics; the feed listener
        // may be null when the one-argument overload calls this.
        getHelper(feedDescriptor.getDataType()).startToFillInProgress(feedDescriptor, feedListener, new PercentLoadingProgressListenerImpl(), null);
    }

    @Override
    public <D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>> void startToFillInProgress(FD feedDescriptor) {
        // Starts filling the descriptor's bar with a null feed listener.
        startToFillInProgress(feedDescriptor, null);
    }

    @Override
    public <D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>> boolean isInProgressLoadingNow(FD feedDescriptor) {
        return getHelper(feedDescriptor.getDataType()).isInProgressLoadingNow(feedDescriptor);
    }

    @Override
    public <D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>> D getInProgress(FD feedDescriptor) {
        // An unchecked cast to the caller's bar type; a wrong type shows up only where the result
        // is used.
        return (D) getHelper(feedDescriptor.getDataType()).getInProgress(feedDescriptor);
    }

    /**
     * Only the bars of time sessions have such a bar; no helper keeps one.
     */
    @Override
    public <D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>> D getLastCompletedTimedSessionBar(FD feedDescriptor) {
        // Throws for every descriptor, whatever its data type.
        throw new IllegalArgumentException("No live bars of " + feedDescriptor.getDataType());
    }

    @Override
    public <D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>, L extends IPriceAggregationLiveFeedListener<D>> void addInProgressListener(
            FD feedDescriptor, L feedListener, L notificationFeedListener, IPercentLoadingProgressListener progressListener) {
        // The same as the five-argument form without loading statistics.
        addInProgressListener(feedDescriptor, feedListener, notificationFeedListener, progressListener, null);
    }

    @Override
    public <D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>, L extends IPriceAggregationLiveFeedListener<D>> void addInProgressListener(
            FD feedDescriptor, L feedListener, L notificationFeedListener, IPercentLoadingProgressListener progressListener,
            LoadingStatistics appLoadingTracker) {
        getHelper(feedDescriptor.getDataType()).addInProgressListener(feedDescriptor, feedListener, notificationFeedListener, progressListener,
                appLoadingTracker);
    }

    @Override
    public <D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>, L extends IPriceAggregationLiveFeedListener<D>> void addInProgressListener(
            FD feedDescriptor, L feedListener) {
        // No notification listener, a fresh progress listener and no statistics.
        addInProgressListener(feedDescriptor, feedListener, null, new PercentLoadingProgressListenerImpl(), null);
    }

    @Override
    public <D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>> void removeInProgressListener(DataType dataType,
            L feedListener) {
        // Removing goes by data type and listener alone, so the descriptor is not needed.
        getHelper(dataType).removeInProgressListener(feedListener);
    }

    @Override
    public <D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>, L extends IPriceAggregationLiveFeedListener<D>> void addNotificationListener(
            FD feedDescriptor, L feedListener) {
        getHelper(feedDescriptor.getDataType()).addNotificationListener(feedDescriptor, feedListener);
    }

    @Override
    public <D extends IPriceAggregationBar, L extends IPriceAggregationLiveFeedListener<D>> void removeNotificationListener(DataType dataType,
            L feedListener) {
        getHelper(dataType).removeNotificationListener(feedListener);
    }

    @Override
    public <D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>> D getOrLoadInProgress(FD feedDescriptor,
            IPercentLoadingProgressListener progressListener) {
        // An unchecked cast, as in getInProgress; the helper loads the bar when it has none yet.
        return (D) getHelper(feedDescriptor.getDataType()).getOrLoadInProgress(feedDescriptor, progressListener);
    }

    /**
     * Only the bars of time sessions have such a bar; no helper keeps one.
     */
    @Override
    public <D extends IPriceAggregationBar, FD extends ITailoredFeedDescriptor<D>> D getOrLoadLastCompletedTimedSessionBar(FD feedDescriptor,
            IPercentLoadingProgressListener progressListener) {
        // Throws for every descriptor, like getLastCompletedTimedSessionBar.
        throw new IllegalArgumentException("No live bars of " + feedDescriptor.getDataType());
    }

    @Override
    public void close() {
        // shutdownNow interrupts a running task and drops queued ones; any later invoke throws.
        executor.shutdownNow();
    }
}
