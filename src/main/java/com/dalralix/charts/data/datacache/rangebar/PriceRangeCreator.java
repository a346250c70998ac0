/*
 * Ticks pass through analyse in time order. Each tick either widens the newest bar in the result
 * array or, once that bar has been closed by time or by price, starts a new bar in the next slot.
 * setupLastData seeds the array with a copy of one stored bar so that later ticks continue it.
 * reset clears the array, index, last tick time and last completed bar, so a fresh start needs no
 * earlier state. canContinueCurrentDataConstruction holds the range test that analyse uses to
 * decide when a bar is finished.
 */
package com.dalralix.charts.data.datacache.rangebar;

import com.dalralix.api.Instrument;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationCreator;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;

/**
 * Builds range bars: a bar spans at most the descriptor's price range from its low to its high;
 * the first tick outside that range finishes it and opens the next bar. The bar forming when the
 * trading week ends is closed there, unless the base period is infinite. The newest bar, forming
 * or finished, is at {@link #getLastElementIndex()} of the result.
 */
public class PriceRangeCreator extends AbstractPriceAggregationCreator<IRangeBar, TickData, IPriceRangeLiveFeedListener, ITailoredFeedDescriptor<IRangeBar>>
        implements IPriceRangeCreator {

    /**
     * The price span allowed per bar is the pip count times the pip value, rounded to the
     * instrument's tick scale; for example, 5 pips at a pip value of 0.0001 give 0.0005.
     */
    private final double range;
    private PriceRangeData lastCompletedBar;
    /**
     * Time of the newest accepted tick; analyse rejects older ticks, while a tick with an equal
     * time still passes.
     */
    private long lastTickTime = Long.MIN_VALUE;

    public PriceRangeCreator(ITailoredFeedDescriptor<IRangeBar> feedDescriptor, IPriceRangeLiveFeedListener listener, int desiredBarsCount,
            boolean liveCreation) {
        super(feedDescriptor, listener, desiredBarsCount, liveCreation, false);
        Instrument instrument = feedDescriptor.getInstrument();
        range = StratUtils.round(feedDescriptor.getPriceRange().getPipCount() * instrument.getPipValue(), instrument.getTickScale());
        reset();
    }

    @Override
    public boolean analyse(TickData tick) {
        if (tick == null || tick.getTime() < lastTickTime) {
            return false;
        }
        lastTickTime = tick.getTime();
        double price = getPrice(tick);

        PriceRangeData current = (PriceRangeData) getLastData();
        // A bar already closed by price or by time is never reopened; the tick then falls through
        // and starts a new bar.
        if (current != null && !current.isFinishedFromTheEnd() && !current.isLastBarInTheBasePeriod()) {
            if (!canContinueByTime(current.getTime(), tick.getTime())) {
                current.setLastBarInTheBasePeriod(true);
                // The bar ends just before the next trading session that follows its last tick,
                // and the current tick still opens a new bar below.
                current.setEndTime(DataCacheUtils.getNextTradingSessionStart(current.getEndTime(), getBasePeriod()) - 1);
                onNewBarCreated(current);
            } else if (!canContinueCurrentDataConstruction(current, tick)) {
                // The breaking tick is not added to this bar; it opens the next bar below, and its
                // time is recorded as the moment this bar finished.
                current.setFinishedFromTheEnd(true);
                current.setElementTimeFinishedCurrentBar(tick.getTime());
                lastCompletedBar = current;
                onNewBarCreated(current);
            } else {
                current.setClose(price);
                current.setLow(Math.min(current.getLow(), price));
                current.setHigh(Math.max(current.getHigh(), price));
                current.setVolume(current.getVolume() + getVolume(tick));
                current.setFormedElementsCount(current.getFormedElementsCount() + 1);
                current.setEndTime(tick.getTime());
                // The tick only extended the bar, so no new slot is taken.
                return isAllDesiredDataLoaded();
            }
        }
        // The new bar takes the next slot; its open, close, low and high all equal the tick price,
        // and it counts one tick.
        lastElementIndex++;
        getResult()[getLastElementIndex()] = new PriceRangeData(tick.getTime(), tick.getTime(), price, price, price, price, getVolume(tick), 1);
        return isAllDesiredDataLoaded();
    }

    /**
     * True while the price stays within the range of the bar.
     */
    @Override
    public boolean canContinueCurrentDataConstruction(IRangeBar currentData, TickData sourceData) {
        double price = getPrice(sourceData);
        // For example, with low 1.1000, high 1.1004, price 1.1006 and range 0.0005, the span is
        // 0.0006, which is over the range, so the bar ends.
        double span = Math.max(currentData.getHigh(), price) - Math.min(currentData.getLow(), price);
        // Rounding keeps floating-point noise from pushing a span of exactly the range out of it.
        return StratUtils.round(span, 10) <= range;
    }

    @Override
    public IRangeBar getLastData() {
        int index = getLastElementIndex();
        // Returns null before any bar exists and whenever the index falls outside the array; both
        // the raw field and the possibly overridden index are checked.
        return lastElementIndex < 0 || index < 0 || index >= getResult().length ? null : getResult()[index];
    }

    @Override
    public IRangeBar getLastCompletedData() {
        return lastCompletedBar;
    }

    @Override
    public void setupLastData(IRangeBar data) {
        // Clearing first makes the copied bar the only one, placed at the first slot.
        reset();
        PriceRangeData bar = (PriceRangeData) DataCacheUtils.copyBar(data);
        lastElementIndex++;
        getResult()[getLastElementIndex()] = bar;
        if (bar.isFinishedFromTheEnd()) {
            lastCompletedBar = bar;
        }
        // analyse will then reject ticks older than the seeded bar's end.
        lastTickTime = bar.getEndTime();
    }

    @Override
    public void reset() {
        resetResultArray();
        clearNewlyCreatedBars();
        lastFiredData = null;
        lastCompletedBar = null;
        lastElementIndex = -1;
        lastTickTime = Long.MIN_VALUE;
    }

    protected void resetResultArray() {
        result = new PriceRangeData[getDesiredDatasCount()];
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        // For example, with 3 desired bars this turns true once the third bar, at index 2, is
        // started.
        return getLastElementIndex() >= getDesiredDatasCount() - 1;
    }
}
