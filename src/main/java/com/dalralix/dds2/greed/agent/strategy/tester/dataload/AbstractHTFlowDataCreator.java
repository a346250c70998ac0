/*
 * Base of the per-feed creators. Loading calls tickReceived and candleReceived; the subclasses'
 * analyse methods put finished items into loadedData, and consumers drain that queue through
 * isEmpty and remove. The queue is a ConcurrentLinkedQueue and both flags are volatile, so loading
 * and consuming can run on different threads. After stopDataLoading, any later tick or candle is
 * ignored. The finished flag is only recorded here, for callers to read.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.ITimedData;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.TickData;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the ticks or candles loaded for one feed into that feed's items, queued in loadedData
 * until the data manager takes them.
 */
public abstract class AbstractHTFlowDataCreator<T extends ITimedData> implements IHTFlowDataCreator<T> {
    protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractHTFlowDataCreator.class);

    protected final IFeedDataProvider feedDataProvider;
    protected final IFeedDescriptor feedDescriptor;
    protected final long from;
    protected final long to;
    protected final Queue<T> loadedData = new ConcurrentLinkedQueue<>();
    protected TickData lastAnalysedTick;
    private volatile boolean loadingStopped;
    private volatile boolean loadingFinished;

    protected AbstractHTFlowDataCreator(IFeedDataProvider feedDataProvider, IFeedDescriptor feedDescriptor, long from, long to) {
        this.feedDataProvider = feedDataProvider;
        this.feedDescriptor = feedDescriptor;
        this.from = from;
        this.to = to;
    }

    protected abstract void analyseTick(TickData tick);

    protected abstract void analyseCandle(CandleData candle);

    protected abstract T getLastAnalysedBar();

    /**
     * Time of the last tick analysed, else of the last item made; null before any.
     */
    protected Long getLastAnalysedDataTime() {
        // The last tick takes precedence over the last bar whenever a tick has been analysed,
        // whatever the bar's time.
        if (lastAnalysedTick != null) {
            return lastAnalysedTick.time;
        }
        T lastBar = getLastAnalysedBar();
        return lastBar == null ? null : lastBar.getTime();
    }

    @Override
    public IFeedDescriptor getFeedDescriptor() {
        return feedDescriptor;
    }

    @Override
    public long getFrom() {
        return from;
    }

    @Override
    public long getTo() {
        return to;
    }

    @Override
    public void stopDataLoading() {
        loadingStopped = true;
    }

    @Override
    public boolean isLoadingStopped() {
        return loadingStopped;
    }

    @Override
    public void dataLoadingFinished() {
        loadingFinished = true;
    }

    @Override
    public boolean isLoadingFinished() {
        return loadingFinished;
    }

    /**
     * A tick at or before the last one analysed is not analysed again.
     */
    @Override
    public void tickReceived(TickData tick) {
        // Drops repeated and out-of-order ticks: after a tick at 1000, ticks at 999 or 1000 are
        // skipped and one at 1001 is analysed. The tick is recorded only after analyseTick
        // returns, so if analysis throws, a later tick with the same time is still tried.
        if (loadingStopped || (lastAnalysedTick != null && tick.time <= lastAnalysedTick.time)) {
            return;
        }
        analyseTick(tick);
        lastAnalysedTick = tick;
    }

    @Override
    public void candleReceived(CandleData candle) {
        // Unlike ticks, candles are not filtered by time; only the stop flag is checked.
        if (!loadingStopped) {
            analyseCandle(candle);
        }
    }

    /**
     * Nothing is done when a range finishes loading; items are queued as they are analysed.
     */
    @Override
    public void dataLoaded(long from, long to) {
    }

    @Override
    public boolean isEmpty() {
        return loadedData.isEmpty();
    }

    @Override
    public T remove() {
        // poll returns null on an empty queue instead of throwing.
        return loadedData.poll();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + feedDescriptor;
    }
}
