/*
 * Turns a time-ordered stream of ticks into tick bars held in a fixed-size result array. analyse
 * extends the newest bar with each tick until it holds tickBarSize ticks, then marks it finished
 * and records it as the last completed bar; the next tick opens a new slot. onNewBarCreated is
 * called when a bar finishes by count or is cut at a base-period boundary. reset, which the
 * constructor calls, sets up the array and counters before any tick arrives. setupLastData seeds
 * the creator from an existing bar.
 */
package com.dalralix.charts.data.datacache.tickbar;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationCreator;

/**
 * Builds tick bars: a bar is finished when it holds the descriptor's number of ticks. The bar
 * forming when the trading week ends is closed there, unless the base period is infinite. The
 * newest bar, forming or finished, is at {@link #getLastElementIndex()} of the result.
 */
public class TickBarCreator extends AbstractPriceAggregationCreator<ITickBar, TickData, ITickBarLiveFeedListener, ITailoredFeedDescriptor<ITickBar>>
        implements ITickBarCreator {

    private final int tickBarSize;
    private TickBarData lastCompletedBar;
    /**
     * Time of the last accepted tick; starting at Long.MIN_VALUE lets the first tick through.
     */
    private long lastTickTime = Long.MIN_VALUE;

    public TickBarCreator(ITailoredFeedDescriptor<ITickBar> feedDescriptor, ITickBarLiveFeedListener listener, int desiredBarsCount,
            boolean liveCreation) {
        super(feedDescriptor, listener, desiredBarsCount, liveCreation, false);
        tickBarSize = feedDescriptor.getTickBarSize().getSize();
        // Builds the result array through resetResultArray, which subclasses override, so their
        // sizing applies from the start.
        reset();
    }

    @Override
    public boolean analyse(TickData tick) {
        // Ticks older than the last one are dropped; ticks of the same time are separate ticks.
        if (tick == null || tick.getTime() < lastTickTime) {
            return false;
        }
        lastTickTime = tick.getTime();

        TickBarData current = (TickBarData) getLastData();
        // An open bar whose next tick falls where canContinueByTime refuses is closed here. Its
        // end moves to one millisecond before the next trading session start, and it is reported,
        // though it stays unfinished by count.
        if (current != null && !current.isFinishedFromTheEnd() && !current.isLastBarInTheBasePeriod()
                && !canContinueByTime(current.getTime(), tick.getTime())) {
            current.setLastBarInTheBasePeriod(true);
            current.setEndTime(DataCacheUtils.getNextTradingSessionStart(current.getEndTime(), getBasePeriod()) - 1);
            onNewBarCreated(current);
        }
        // The flag set above makes canContinueCurrentDataConstruction false, so a cut bar is never
        // extended.
        if (current == null || !canContinueCurrentDataConstruction(current, tick)) {
            double price = getPrice(tick);
            // A new bar has all four prices equal to the tick's price, the tick's volume, and a
            // count of 1.
            current = new TickBarData(tick.getTime(), tick.getTime(), price, price, price, price, getVolume(tick), 1);
            lastElementIndex++;
            getResult()[getLastElementIndex()] = current;
        } else {
            double price = getPrice(tick);
            current.setClose(price);
            current.setLow(Math.min(current.getLow(), price));
            current.setHigh(Math.max(current.getHigh(), price));
            current.setVolume(current.getVolume() + getVolume(tick));
            current.setFormedElementsCount(current.getFormedElementsCount() + 1);
            current.setEndTime(tick.getTime());
        }
        // Example with size 3: ticks at 10, 11 and 11 fill one bar, finished at 11; a tick at 12
        // opens the next slot.
        if (current.getFormedElementsCount() >= tickBarSize) {
            current.setFinishedFromTheEnd(true);
            current.setElementTimeFinishedCurrentBar(tick.getTime());
            lastCompletedBar = current;
            onNewBarCreated(current);
        }
        return isAllDesiredDataLoaded();
    }

    @Override
    public boolean canContinueCurrentDataConstruction(ITickBar currentData, TickData sourceData) {
        TickBarData bar = (TickBarData) currentData;
        return !bar.isFinishedFromTheEnd() && !bar.isLastBarInTheBasePeriod() && bar.getFormedElementsCount() < tickBarSize
                && canContinueByTime(bar.getTime(), sourceData.getTime());
    }

    @Override
    public ITickBar getLastData() {
        int index = getLastElementIndex();
        // Null before the first bar, and when the index runs past the array.
        return lastElementIndex < 0 || index < 0 || index >= getResult().length ? null : getResult()[index];
    }

    @Override
    public ITickBar getLastCompletedData() {
        return lastCompletedBar;
    }

    @Override
    public void setupLastData(ITickBar data) {
        // The bar from copyBar becomes the only bar, in the first slot, as if it had just been
        // built.
        reset();
        TickBarData bar = (TickBarData) DataCacheUtils.copyBar(data);
        lastElementIndex++;
        getResult()[getLastElementIndex()] = bar;
        if (bar.isFinishedFromTheEnd()) {
            lastCompletedBar = bar;
        }
        // Ticks older than the seeded bar's end are then dropped; ticks at its end time still
        // count.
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
        result = new TickBarData[getDesiredDatasCount()];
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        // True once the slots up to the desired count are filled and the newest bar is finished.
        // For example, desired 2 with the second bar holding 2 of 3 ticks gives false.
        return getLastElementIndex() + 1 >= getDesiredDatasCount() && getLastData() != null
                && ((TickBarData) getLastData()).isFinishedFromTheEnd();
    }
}
