package com.dalralix.charts.data.datacache.priceaggregation;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.Data;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.TickData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The common part of the bar creators: the descriptor, the array of created bars, the listeners
 * and the bars waiting to be fired. Bars are built forward in time; the bar forming when the base
 * period (trading week) ends is closed there, unless the base period is infinite.
 */
public abstract class AbstractPriceAggregationCreator<D extends IPriceAggregationBar, T extends Data, L extends IPriceAggregationLiveFeedListener<D>, FD extends ITailoredFeedDescriptor<D>>
        implements IPriceAggregationCreator<D, T, L, FD> {

    protected final FD feedDescriptor;
    protected D[] result;
    protected D lastFiredData;
    /**
     * Index in the result of the newest bar, -1 while there is none.
     */
    protected int lastElementIndex = -1;

    private final int desiredDatasCount;
    private final boolean liveCreation;
    /**
     * Copy-on-write lets listeners be added while bars are being fired.
     */
    private final List<L> listeners = new CopyOnWriteArrayList<>();
    private final List<D> newlyCreatedBars = new ArrayList<>();

    /**
     * @param listener receives the created bars, may be null
     * @param desiredDatasCount how many bars the result array holds
     * @param liveCreation true for creators that follow the live feed
     * @param reverseOrder kept for the callers; the bars are always built forward in time
     */
    protected AbstractPriceAggregationCreator(FD feedDescriptor, L listener, int desiredDatasCount, boolean liveCreation,
            boolean reverseOrder) {
        this.feedDescriptor = feedDescriptor;
        this.desiredDatasCount = desiredDatasCount;
        this.liveCreation = liveCreation;
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Queues a completed bar for {@link #fireNewlyCreatedBars()}.
     */
    protected void onNewBarCreated(D data) {
        synchronized (newlyCreatedBars) {
            newlyCreatedBars.add(data);
        }
    }

    @Override
    public void fireNewlyCreatedBars() {
        List<D> bars;
        // Bars are taken out under the lock and fired outside it, so onNewBarCreated is not
        // blocked while listeners run.
        synchronized (newlyCreatedBars) {
            if (newlyCreatedBars.isEmpty()) {
                return;
            }
            bars = new ArrayList<>(newlyCreatedBars);
            newlyCreatedBars.clear();
        }
        for (D bar : bars) {
            // Set before the listeners are called, so they see this bar as the last fired one.
            lastFiredData = bar;
            for (L listener : listeners) {
                listener.newPriceData(bar);
            }
        }
    }

    /**
     * Forgets the bars not fired yet; subclasses reset their own state too.
     */
    protected void clearNewlyCreatedBars() {
        synchronized (newlyCreatedBars) {
            newlyCreatedBars.clear();
        }
    }

    @Override
    public void addListener(L listener) {
        listeners.add(listener);
    }

    @Override
    public D getLastFiredData() {
        return lastFiredData;
    }

    @Override
    public D[] getResult() {
        return result;
    }

    @Override
    public int getLastElementIndex() {
        return lastElementIndex;
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        // For example, with 10 desired bars this is true once index 9 is filled.
        return getLastElementIndex() + 1 >= getDesiredDatasCount();
    }

    @Override
    public boolean isReady() {
        return getLastData() != null;
    }

    @Override
    public int getDesiredDatasCount() {
        return desiredDatasCount;
    }

    public boolean isLiveCreation() {
        return liveCreation;
    }

    @Override
    public FD getFeedDescriptor() {
        return feedDescriptor;
    }

    public Instrument getInstrument() {
        return feedDescriptor.getInstrument();
    }

    public OfferSide getOfferSide() {
        return feedDescriptor.getOfferSide();
    }

    /**
     * The base period of the bars: infinite, or the default trading week.
     */
    protected Period getBasePeriod() {
        // Both the week boundary and the next-session start are computed with this period.
        return isIfiniteBasePeriod() ? IFeedDescriptor.INFINITE_BASE_PERIOD : IFeedDescriptor.DEFAULT_BASE_PERIOD;
    }

    public boolean isIfiniteBasePeriod() {
        return Period.isInfinity(feedDescriptor.getPeriod());
    }

    /**
     * Whether a bar that started at the first time may go on at the second: always for the
     * infinite base period, else only within one trading session.
     */
    protected boolean canContinueByTime(long barTime, long time) {
        return DataCacheUtils.isTheSameTradingSession(barTime, time, getBasePeriod());
    }

    /**
     * The price of the offer side the bars are built on.
     */
    protected double getPrice(TickData tick) {
        // Every side other than ASK, null included, uses the bid.
        return OfferSide.ASK.equals(getOfferSide()) ? tick.getAsk() : tick.getBid();
    }

    protected double getVolume(TickData tick) {
        return OfferSide.ASK.equals(getOfferSide()) ? tick.getAskVolume() : tick.getBidVolume();
    }
}
