/*
 * Turns a time-ordered stream of ticks or session candles into point-and-figure columns, stored in
 * the inherited result array and queued for listeners when they close. Every price goes through
 * analysePrice, which checks the trading-week boundary, starts the first column, sets its
 * direction on the first whole-box move, then extends it, reverses it or only adds volume.
 * currentBoxColumn is the column still forming and lastCompletedColumn the newest closed one;
 * getLastData prefers the forming one. setupLastData resumes after a stored column, and reset must
 * run before reuse.
 */
package com.dalralix.charts.data.datacache.pnf;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.feed.CalculationMethod;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationCreator;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;

/**
 * Builds point-and-figure columns with the descriptor's box size and reversal amount. The first
 * price is the level boxes are counted from; the first move of a box sets the direction. A column
 * of X (rising) grows by whole boxes while the price rises, and ends when the price falls the
 * reversal amount of boxes below its top: the next column of O starts one box below that top.
 * Falling columns are the mirror. From session candles the close (or, with
 * {@link CalculationMethod#HIGH_LOW}, the high and the low) is used. The column forming when the
 * trading week ends is closed there, unless the base period is infinite.
 */
public class PointAndFigureCreator extends AbstractPriceAggregationCreator<IPointAndFigure, TickData, IPointAndFigureLiveFeedListener, ITailoredFeedDescriptor<IPointAndFigure>>
        implements IPointAndFigureCreator {

    /**
     * Price height of one box: the descriptor's pip count times the pip value, rounded to the tick
     * scale, e.g. 10 pips × 0.0001 = 0.001.
     */
    private final double boxSize;
    /**
     * Whole boxes against the column, counted from its close, that end it and start the opposite
     * column.
     */
    private final int reversalAmount;
    /**
     * Null between the week boundary, or a finished column, and the next price that starts a
     * column.
     */
    protected PointAndFigureData currentBoxColumn;
    private PointAndFigureData lastCompletedColumn;
    /**
     * Only its time is read, to drop source data not newer than the last one accepted.
     */
    private TickData lastReceivedData;

    public PointAndFigureCreator(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, int desiredBarsCount, boolean liveCreation,
            boolean reverseOrder, IPointAndFigureLiveFeedListener listener) {
        super(feedDescriptor, listener, desiredBarsCount, liveCreation, reverseOrder);
        Instrument instrument = feedDescriptor.getInstrument();
        // The box size is rounded so box edges land on whole ticks and repeated multiples do not
        // drift.
        boxSize = StratUtils.round(feedDescriptor.getPriceRange().getPipCount() * instrument.getPipValue(), instrument.getTickScale());
        reversalAmount = feedDescriptor.getReversalAmount().getAmount();
        // Allocates the result array sized to the desired bar count and clears all state.
        reset();
    }

    @Override
    public boolean analyse(CandleData candle) {
        if (candle == null) {
            return false;
        }
        // Outside HIGH_LOW only the candle's close matters, so it goes through the tick path as
        // one synthetic tick.
        if (!CalculationMethod.HIGH_LOW.equals(feedDescriptor.getCalculationMethod())) {
            return analyse(DataCacheUtils.createFakeTickDataFromBarParameters(getInstrument(), null, feedDescriptor.getTimeSession(),
                    candle.getTime(), candle.getOpen(), candle.getClose(), candle.getLow(), candle.getHigh(), candle.getVolume()));
        }
        // the extreme in the column's direction first, then the other one
        TickData tick = DataCacheUtils.createFakeTickDataFromBarParameters(getInstrument(), null, feedDescriptor.getTimeSession(),
                candle.getTime(), candle.getOpen(), candle.getClose(), candle.getLow(), candle.getHigh(), candle.getVolume());
        // Same time rule as the tick path; analysePrice then records this time.
        if (lastReceivedData != null && lastReceivedData.getTime() >= tick.getTime()) {
            return false;
        }
        // A falling column takes the low first so it extends before the high is checked as a
        // reversal, and a rising one the high first, so one candle can extend and then reverse.
        PointAndFigureData column = currentBoxColumn != null ? currentBoxColumn : lastCompletedColumn;
        boolean fallingFirst = column != null && Boolean.FALSE.equals(column.isRising());
        analysePrice(tick.getTime(), fallingFirst ? candle.getLow() : candle.getHigh(), candle.getVolume());
        // Volume 0 on the second price so the candle's volume is counted once.
        return analysePrice(tick.getTime(), fallingFirst ? candle.getHigh() : candle.getLow(), 0);
    }

    @Override
    public boolean analyse(TickData tick) {
        if (tick == null || (lastReceivedData != null && lastReceivedData.getTime() >= tick.getTime())) {
            return false;
        }
        lastReceivedData = tick;
        return analysePrice(tick.getTime(), getPrice(tick), getVolume(tick));
    }

    private boolean analysePrice(long time, double price, double volume) {
        // Overwrites the tick stored by the caller with this price and time, which is also how the
        // HIGH_LOW path records its candle time.
        lastReceivedData = new TickData(time, price, price, volume, volume);
        PointAndFigureData column = currentBoxColumn;
        // Crossing into another trading week closes the column there: its end time becomes one
        // millisecond before the next session start, it is queued, and both columns are dropped,
        // so the next price starts afresh at its own level.
        if (column != null && !canContinueByTime(column.getTime(), time)) {
            column.setLastBarInTheBasePeriod(true);
            column.setEndTime(DataCacheUtils.getNextTradingSessionStart(column.getEndTime(), getBasePeriod()) - 1);
            onNewBarCreated(column);
            currentBoxColumn = null;
            lastCompletedColumn = null;
            column = null;
        }
        // A column flagged as closed here, such as a restored one, is only a reference for
        // reversal.
        if (column != null && (column.isFinishedFromTheEnd() || column.isLastBarInTheBasePeriod())) {
            lastCompletedColumn = column;
            currentBoxColumn = null;
            column = null;
        }
        if (column == null && lastCompletedColumn == null) {
            // With a session candle period the first column starts at that candle's start time;
            // for ticks, or no session, at the price's own time.
            long startTime = Period.TICK.equals(feedDescriptor.getTimeSession()) || feedDescriptor.getTimeSession() == null
                    ? time : DataCacheUtils.getCandleStartFast(feedDescriptor.getTimeSession(), time);
            currentBoxColumn = new PointAndFigureData(startTime, time, price, price, price, price, volume, 1, null);
            store(currentBoxColumn);
            // The first price is the level boxes are counted from; the direction stays null until
            // a whole-box move.
            return isAllDesiredDataLoaded();
        }
        if (column == null) {
            // after a finished column only its reversal starts the next one
            if (getReversalBoxes(lastCompletedColumn, price) >= reversalAmount) {
                startReversalColumn(lastCompletedColumn, time, price, volume);
            }
            return isAllDesiredDataLoaded();
        }

        int boxes = getBoxesInDirection(column, price);
        if (column.isRising() == null) {
            // A move under one box leaves direction and close unchanged, only adding volume and
            // time.
            if (boxes != 0) {
                column.setRising(boxes > 0);
                extend(column, Math.abs(boxes));
            }
            addElement(column, time, volume);
        } else if (boxes > 0) {
            extend(column, boxes);
            addElement(column, time, volume);
        } else if (getReversalBoxes(column, price) >= reversalAmount) {
            column.setFinishedFromTheEnd(true);
            column.setElementTimeFinishedCurrentBar(time);
            lastCompletedColumn = column;
            onNewBarCreated(column);
            startReversalColumn(column, time, price, volume);
        } else {
            addElement(column, time, volume);
        }
        return isAllDesiredDataLoaded();
    }

    /**
     * Whole boxes the price has gone beyond the column's close in its direction (up for a column
     * with no direction yet, negative for down).
     */
    private int getBoxesInDirection(PointAndFigureData column, double price) {
        // Rounding to 8 decimals keeps float error such as 2.9999999 from losing a box; the cast
        // then truncates toward zero.
        double move = StratUtils.round((price - column.getClose()) / boxSize, 8);
        int boxes = (int) (move >= 0 ? Math.floor(move) : Math.ceil(move));
        if (column.isRising() == null) {
            return boxes;
        }
        // Moves against the direction count as 0 here and are left to getReversalBoxes.
        return column.isRising() ? Math.max(boxes, 0) : Math.max(-boxes, 0);
    }

    /**
     * Whole boxes the price has gone against the column from its close.
     */
    private int getReversalBoxes(PointAndFigureData column, double price) {
        if (column.isRising() == null) {
            return 0;
        }
        double move = StratUtils.round((column.isRising() ? column.getClose() - price : price - column.getClose()) / boxSize, 8);
        return (int) Math.floor(move);
    }

    private void extend(PointAndFigureData column, int boxes) {
        // Low and high follow only open and close, so a column's range is its boxes, not the
        // prices seen inside them.
        double close = StratUtils.round(column.getClose() + (column.isRising() ? boxes : -boxes) * boxSize, getInstrument().getTickScale());
        column.setClose(close);
        column.setLow(Math.min(column.getOpen(), close));
        column.setHigh(Math.max(column.getOpen(), close));
    }

    private void addElement(PointAndFigureData column, long time, double volume) {
        // Volume is rounded to 4 decimals beyond the tick scale to keep sums from accumulating
        // float noise.
        column.setVolume(StratUtils.round(column.getVolume() + volume, getInstrument().getTickScale() + 4));
        column.setFormedElementsCount(column.getFormedElementsCount() + 1);
        column.setEndTime(time);
    }

    private void startReversalColumn(PointAndFigureData previous, long time, double price, double volume) {
        // Only called when previous has a direction, since getReversalBoxes returns 0 for a null
        // one.
        boolean rising = !previous.isRising();
        int boxes = getReversalBoxes(previous, price);
        // The new column opens one box past the previous close in its own direction and closes at
        // the reversal box count, starting one millisecond after the previous end.
        double open = StratUtils.round(previous.getClose() + (rising ? boxSize : -boxSize), getInstrument().getTickScale());
        double close = StratUtils.round(previous.getClose() + (rising ? boxes : -boxes) * boxSize, getInstrument().getTickScale());
        currentBoxColumn = new PointAndFigureData(previous.getEndTime() + 1, time, open, close, Math.min(open, close), Math.max(open, close),
                volume, 1, rising);
        store(currentBoxColumn);
    }

    private void store(PointAndFigureData column) {
        // Each new column takes the next slot, so the index counts columns created since the last
        // reset or restore.
        lastElementIndex++;
        getResult()[getLastElementIndex()] = column;
    }

    /**
     * True while the price neither reverses the column nor closes it by the end of the week.
     */
    @Override
    public boolean canContinueCurrentDataConstruction(IPointAndFigure currentData, TickData sourceData) {
        PointAndFigureData column = (PointAndFigureData) currentData;
        // Mirrors analysePrice: a finished column, a new trading week or a full reversal all stop
        // the current column.
        return !column.isFinishedFromTheEnd() && canContinueByTime(column.getTime(), sourceData.getTime())
                && getReversalBoxes(column, getPrice(sourceData)) < reversalAmount;
    }

    @Override
    public IPointAndFigure getLastData() {
        return currentBoxColumn != null ? currentBoxColumn : lastCompletedColumn;
    }

    @Override
    public IPointAndFigure getLastCompletedData() {
        return lastCompletedColumn;
    }

    /**
     * Continues after the column, which counts as finished: the next price starts the following
     * column only when it reverses it.
     */
    @Override
    public void setupLastData(IPointAndFigure data) {
        reset();
        // A copy is held so that growing past it never changes the caller's bar.
        lastCompletedColumn = DataCacheUtils.copyBar((PointAndFigureData) data);
        store(lastCompletedColumn);
        // Zero prices, since only the end time is used: anything at or before the restored
        // column's end is rejected.
        lastReceivedData = new TickData(lastCompletedColumn.getEndTime(), 0, 0, 0, 0);
    }

    @Override
    public void reset() {
        resetResultArray();
        clearNewlyCreatedBars();
        lastFiredData = null;
        currentBoxColumn = null;
        lastCompletedColumn = null;
        lastReceivedData = null;
        lastElementIndex = -1;
    }

    protected void resetResultArray() {
        result = new PointAndFigureData[getDesiredDatasCount()];
    }

    @Override
    public double getAccumulatedVolume() {
        return currentBoxColumn == null ? 0 : currentBoxColumn.getVolume();
    }

    @Override
    public long getAccumulatedFEC() {
        return currentBoxColumn == null ? 0 : currentBoxColumn.getFormedElementsCount();
    }

    @Override
    public double getCurrentMinimum() {
        // Sentinels with no forming column, so any real price compares as a new extreme.
        return currentBoxColumn == null ? Double.MAX_VALUE : currentBoxColumn.getLow();
    }

    @Override
    public double getCurrentMaximum() {
        return currentBoxColumn == null ? Double.MIN_VALUE : currentBoxColumn.getHigh();
    }

    @Override
    public ITimedData getLastReceivedSourceData() {
        return lastReceivedData;
    }
}
