package com.dalralix.charts.data.datacache.nisonrenko;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationCreator;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;

/**
 * Builds Renko bricks of the descriptor's brick size. The first price is the base; a brick forms
 * each time the price reaches one brick size above the top or below the bottom of the last brick
 * (or of the base), so a reversal needs a move of two bricks from the last close. A move of
 * several bricks forms several bricks at once, each one millisecond after the other. The first
 * brick of a move gets the volume and elements gathered since the last brick. A new trading week
 * starts from a new base, unless the base period is infinite.
 */
public class RenkoCreator extends AbstractPriceAggregationCreator<IRenkoBar, TickData, IRenkoLiveFeedListener, ITailoredFeedDescriptor<IRenkoBar>>
        implements IRenkoCreator {

    /**
     * Pip count times pip value, rounded to tick scale. For example, 10 pips at 0.0001 gives
     * 0.001.
     */
    private final double brickSize;
    private RenkoData lastBrick;
    /**
     * Double.MIN_VALUE marks "no base yet" and is tested with == in analyse.
     */
    private double basePrice = Double.MIN_VALUE;
    /**
     * Long.MAX_VALUE marks that no brick is forming.
     */
    private long createBarsFromTime = Long.MAX_VALUE;
    private double accumulatedVolume;
    private long accumulatedFEC;
    private double currentMinimum = Double.MAX_VALUE;
    private double currentMaximum = Double.MIN_VALUE;
    private double lastPrice;
    private TickData lastReceivedData;

    public RenkoCreator(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, IRenkoLiveFeedListener listener, int desiredBarsCount,
            boolean liveCreation) {
        super(feedDescriptor, listener, desiredBarsCount, liveCreation, false);
        Instrument instrument = feedDescriptor.getInstrument();
        brickSize = StratUtils.round(feedDescriptor.getPriceRange().getPipCount() * instrument.getPipValue(), instrument.getTickScale());
        reset();
    }

    @Override
    public boolean analyse(CandleData candle) {
        if (candle == null) {
            return false;
        }
        return analyse(DataCacheUtils.createFakeTickDataFromBarParameters(getInstrument(), feedDescriptor.getCreationPoint(),
                feedDescriptor.getTimeSession(), candle.getTime(), candle.getOpen(), candle.getClose(), candle.getLow(),
                candle.getHigh(), candle.getVolume()));
    }

    @Override
    public boolean analyse(TickData tick) {
        // Elements not later than the last one are dropped, so each is counted once and brick
        // times keep increasing.
        if (tick == null || (lastReceivedData != null && lastReceivedData.getTime() >= tick.getTime())) {
            return false;
        }
        lastReceivedData = tick;
        long time = tick.getTime();
        double price = getPrice(tick);

        if (createBarsFromTime != Long.MAX_VALUE && !canContinueByTime(createBarsFromTime, time)) {
            // a new trading week starts from a new base
            lastBrick = null;
            basePrice = Double.MIN_VALUE;
            clearAccumulation(Long.MAX_VALUE);
        }
        // The first price after a reset or a new week becomes the base. The start time is aligned
        // to the session candle unless the session is TICK or null.
        if (lastBrick == null && basePrice == Double.MIN_VALUE) {
            basePrice = price;
            createBarsFromTime = Period.TICK.equals(feedDescriptor.getTimeSession()) || feedDescriptor.getTimeSession() == null
                    ? time : DataCacheUtils.getCandleStartFast(feedDescriptor.getTimeSession(), time);
        }
        accumulatedVolume += getVolume(tick);
        accumulatedFEC++;
        currentMinimum = Math.min(currentMinimum, price);
        currentMaximum = Math.max(currentMaximum, price);
        lastPrice = price;

        boolean first = true;
        while (true) {
            // For example, take brickSize 0.001 and a rising last brick 1.100→1.101. Another up
            // brick needs 1.102 or more, and a down brick needs 1.099 or less.
            double top = getTop();
            double bottom = getBottom();
            // Rounding to 10 decimals keeps float error, such as 1.1019999999, from missing a
            // brick that the price reached exactly.
            boolean up = StratUtils.round(price - (top + brickSize), 10) >= 0;
            boolean down = StratUtils.round((bottom - brickSize) - price, 10) >= 0;
            if (!up && !down) {
                break;
            }
            double open = up ? top : bottom;
            double close = StratUtils.round(up ? top + brickSize : bottom - brickSize, getInstrument().getTickScale());
            // The first brick runs from the accumulation start to this tick. Later bricks of the
            // same move take zero time, each 1 ms after the previous end.
            long brickTime = first ? createBarsFromTime : lastBrick.getEndTime() + 1;
            long brickEnd = first ? time : brickTime;
            RenkoData brick = new RenkoData(brickTime, brickEnd, open, close, Math.min(open, close), Math.max(open, close),
                    first ? StratUtils.round(accumulatedVolume, getInstrument().getTickScale() + 4) : 0, first ? accumulatedFEC : 0);
            brick.setRising(up);
            // A rising brick's wick is the lowest price since the last brick, never above its
            // open. A falling brick mirrors this.
            brick.setWickPrice(up ? Math.min(currentMinimum, open) : Math.max(currentMaximum, open));
            brick.setOppositeWickPrice(up ? Math.max(currentMaximum, close) : Math.min(currentMinimum, close));
            brick.setFinishedFromTheEnd(true);
            brick.setElementTimeFinishedCurrentBar(time);
            lastBrick = brick;
            lastElementIndex++;
            // The index moves on before the write. A subclass that always returns 0 overwrites one
            // slot.
            getResult()[getLastElementIndex()] = brick;
            onNewBarCreated(brick);
            clearAccumulation(brickEnd + 1);
            // Set after clearAccumulation, which resets them to the extremes. The next brick's
            // wicks count from this close.
            currentMinimum = close;
            currentMaximum = close;
            first = false;
        }
        return isAllDesiredDataLoaded();
    }

    private double getTop() {
        return lastBrick == null ? basePrice : Math.max(lastBrick.getOpen(), lastBrick.getClose());
    }

    private double getBottom() {
        return lastBrick == null ? basePrice : Math.min(lastBrick.getOpen(), lastBrick.getClose());
    }

    private void clearAccumulation(long nextBrickTime) {
        accumulatedVolume = 0;
        accumulatedFEC = 0;
        currentMinimum = Double.MAX_VALUE;
        currentMaximum = Double.MIN_VALUE;
        createBarsFromTime = nextBrickTime;
    }

    /**
     * True while the price forms no brick from the current one.
     */
    @Override
    public boolean canContinueCurrentDataConstruction(IRenkoBar currentData, TickData sourceData) {
        double price = getPrice(sourceData);
        double top = Math.max(currentData.getOpen(), currentData.getClose());
        double bottom = Math.min(currentData.getOpen(), currentData.getClose());
        return StratUtils.round(price - (top + brickSize), 10) < 0 && StratUtils.round((bottom - brickSize) - price, 10) < 0;
    }

    /**
     * The brick forming now (not finished, from the last close to the last price), or the last
     * brick when no element came after it. Like an indication brick, the forming one has the
     * direction of the last brick (none after a base) and its wicks are the lowest and highest
     * price since then, so that {@link #setupLastData} can go on from it.
     */
    @Override
    public IRenkoBar getLastData() {
        // No element has come since the last brick. This returns null when no brick has been made
        // yet.
        if (accumulatedFEC == 0 || lastReceivedData == null) {
            return lastBrick;
        }
        double open = getLeftPricePoint();
        RenkoData forming = new RenkoData(createBarsFromTime, lastReceivedData.getTime(), open, lastPrice,
                Math.min(open, currentMinimum), Math.max(open, currentMaximum), accumulatedVolume, accumulatedFEC);
        // False both for a falling brick and for no brick. This matches the Boolean.TRUE.equals
        // test in setupLastData, so the wicks map back to min and max.
        boolean rising = lastBrick != null && lastBrick.isRising();
        forming.setRising(lastBrick == null ? null : rising);
        forming.setWickPrice(rising ? currentMinimum : currentMaximum);
        forming.setOppositeWickPrice(rising ? currentMaximum : currentMinimum);
        return forming;
    }

    @Override
    public IRenkoBar getLastCompletedData() {
        return lastBrick;
    }

    /**
     * The price the next brick is measured from: the close of the last brick, or the base; Double.MIN_VALUE
     * when there is none.
     */
    public double getLeftPricePoint() {
        return lastBrick != null ? lastBrick.getClose() : basePrice;
    }

    @Override
    public long getCreateBarsFromTime() {
        return createBarsFromTime;
    }

    /**
     * A brick still forming (as {@link #getLastData} gives it) goes on forming from its open and
     * the prices gathered in it.
     */
    @Override
    public void setupLastData(IRenkoBar data) {
        RenkoData bar = (RenkoData) data;
        if (!bar.isFinishedFromTheEnd()) {
            // setupIndicationPoint resets everything first. The accumulation must therefore be
            // restored after this call, not before.
            setupIndicationPoint(bar);
            boolean rising = Boolean.TRUE.equals(bar.isRising());
            // Replaces the end+1 start that setupIndicationPoint set, so the forming brick keeps
            // its own start time.
            createBarsFromTime = bar.getTime();
            accumulatedVolume = bar.getVolume();
            accumulatedFEC = bar.getFormedElementsCount();
            currentMinimum = rising ? bar.getWickPrice() : bar.getOppositeWickPrice();
            currentMaximum = rising ? bar.getOppositeWickPrice() : bar.getWickPrice();
            lastPrice = bar.getClose();
            return;
        }
        reset();
        lastBrick = DataCacheUtils.copyBar((RenkoData) data);
        lastElementIndex++;
        getResult()[getLastElementIndex()] = lastBrick;
        createBarsFromTime = lastBrick.getEndTime() + 1;
        // as after a brick is made, the next wicks count from its close
        currentMinimum = lastBrick.getClose();
        currentMaximum = lastBrick.getClose();
        // A tick at the brick's end time makes analyse drop any element not after it.
        lastReceivedData = new TickData(lastBrick.getEndTime(), 0, 0, 0, 0);
    }

    @Override
    public void setupIndicationPoint(RenkoData setupBar) {
        reset();
        double point = setupBar.getOpen();
        if (setupBar.isRising() == null) {
            basePrice = point;
        } else {
            // the last brick is rebuilt from its close and direction
            lastBrick = new RenkoData(setupBar.getTime(), setupBar.getEndTime(),
                    StratUtils.round(setupBar.isRising() ? point - brickSize : point + brickSize, getInstrument().getTickScale()), point, 0, 0, 0, 0);
            lastBrick.setLow(Math.min(lastBrick.getOpen(), point));
            lastBrick.setHigh(Math.max(lastBrick.getOpen(), point));
            lastBrick.setRising(setupBar.isRising());
            lastBrick.setFinishedFromTheEnd(true);
        }
        createBarsFromTime = setupBar.getEndTime() + 1;
        currentMinimum = point;
        currentMaximum = point;
        lastReceivedData = new TickData(setupBar.getEndTime(), 0, 0, 0, 0);
    }

    @Override
    public void reset() {
        resetResultArray();
        clearNewlyCreatedBars();
        lastFiredData = null;
        lastBrick = null;
        basePrice = Double.MIN_VALUE;
        clearAccumulation(Long.MAX_VALUE);
        lastReceivedData = null;
        lastElementIndex = -1;
    }

    /**
     * Sized to the desired count. analyse writes bricks at increasing indexes from 0.
     */
    protected void resetResultArray() {
        result = new RenkoData[getDesiredDatasCount()];
    }

    @Override
    public double getAccumulatedVolume() {
        return accumulatedVolume;
    }

    @Override
    public long getAccumulatedFEC() {
        return accumulatedFEC;
    }

    @Override
    public double getCurrentMinimum() {
        return currentMinimum;
    }

    @Override
    public double getCurrentMaximum() {
        return currentMaximum;
    }

    @Override
    public ITimedData getLastReceivedSourceData() {
        return lastReceivedData;
    }
}
