package com.dalralix.charts.data.datacache.nlinebreak;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Period;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationCreator;
import com.dalralix.dds2.greed.agent.strategy.StratUtils;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Builds the lines of an N-line-break chart from the prices of ticks or session candles. The first
 * price is the base; a price above the top of the last line draws a rising line from that top, a
 * price below its bottom a falling line from that bottom. A line against the direction of the last
 * one is drawn only when the price breaks the lowest bottom (or highest top) of the last N lines.
 * Each line gets the volume and elements gathered since the line before. A new trading week
 * starts from a new base, unless the base period is infinite.
 */
public class LineBreakCreator extends AbstractPriceAggregationCreator<ILineBreak, TickData, ILineBreakLiveFeedListener, ITailoredFeedDescriptor<ILineBreak>>
        implements ILineBreakCreator {

    /**
     * N: a reversal has to break the extreme of this many last lines, and no more lines than this
     * are kept.
     */
    private final int lookbackLines;
    /**
     * Oldest first, newest last; holds only lines with a direction.
     */
    private final Deque<LineBreakData> lastLines = new ArrayDeque<>();
    /**
     * Double.MIN_VALUE marks no base yet; with no lines either, the next price becomes the base.
     */
    private double basePrice = Double.MIN_VALUE;
    /**
     * Start time of the line forming now; Long.MAX_VALUE while none has started, which skips the
     * trading-week check.
     */
    private long createBarsFromTime = Long.MAX_VALUE;
    /**
     * Volume and element count gathered since the last line; cleared by clearAccumulation.
     */
    private double accumulatedVolume;
    private long accumulatedFEC;
    /**
     * Range of prices since the last line. The maximum starts at Double.MIN_VALUE, the smallest
     * positive double, so the first positive price replaces it.
     */
    private double currentMinimum = Double.MAX_VALUE;
    private double currentMaximum = Double.MIN_VALUE;
    private double lastPrice;
    /**
     * Latest accepted source element; analyse drops any element not strictly newer than it.
     */
    private TickData lastReceivedData;

    public LineBreakCreator(ITailoredFeedDescriptor<ILineBreak> feedDescriptor, ILineBreakLiveFeedListener listener, int desiredBarsCount,
            boolean liveCreation, boolean reverseOrder) {
        super(feedDescriptor, listener, desiredBarsCount, liveCreation, reverseOrder);
        lookbackLines = feedDescriptor.getLineBreakLookback().getNumOfLines();
        // Allocates the result array through resetResulArray, which a subclass may override to
        // size it differently.
        reset();
    }

    @Override
    public boolean analyse(CandleData candle) {
        if (candle == null) {
            return false;
        }
        // The candle becomes one tick with its time, prices and volume, so candles and ticks take
        // the same path.
        return analyse(DataCacheUtils.createFakeTickDataFromBarParameters(getInstrument(), feedDescriptor.getCreationPoint(),
                feedDescriptor.getTimeSession(), candle.getTime(), candle.getOpen(), candle.getClose(), candle.getLow(),
                candle.getHigh(), candle.getVolume()));
    }

    @Override
    public boolean analyse(TickData tick) {
        // An element at or before the last time returns false without counting its volume again.
        if (tick == null || (lastReceivedData != null && lastReceivedData.getTime() >= tick.getTime())) {
            return false;
        }
        lastReceivedData = tick;
        long time = tick.getTime();
        double price = getPrice(tick);

        if (createBarsFromTime != Long.MAX_VALUE && !canContinueByTime(createBarsFromTime, time)) {
            // a new trading week starts from a new base
            lastLines.clear();
            basePrice = Double.MIN_VALUE;
            clearAccumulation(Long.MAX_VALUE);
        }
        // A base is taken only before the first line; a creator set up from stored lines goes on
        // from them instead.
        if (lastLines.isEmpty() && basePrice == Double.MIN_VALUE) {
            basePrice = price;
            // Lines start at the tick time for tick sessions or no session, otherwise at the start
            // of the session candle holding the time.
            createBarsFromTime = Period.TICK.equals(feedDescriptor.getTimeSession()) || feedDescriptor.getTimeSession() == null
                    ? time : DataCacheUtils.getCandleStartFast(feedDescriptor.getTimeSession(), time);
        }
        // Gathered before the direction test, so the price that draws a line counts in that line.
        accumulatedVolume += getVolume(tick);
        accumulatedFEC++;
        currentMinimum = Math.min(currentMinimum, price);
        currentMaximum = Math.max(currentMaximum, price);
        lastPrice = price;

        Boolean rising = getNewLineDirection(price);
        if (rising != null) {
            LineBreakData last = lastLines.peekLast();
            // A rising line starts at the last line's top, a falling one at its bottom. After a
            // rising line from 1.10 to 1.12, a price of 1.13 draws 1.12 to 1.13 and a reversal to
            // 1.07 draws 1.10 to 1.07.
            double open = last == null ? basePrice
                    : rising ? Math.max(last.getOpen(), last.getClose()) : Math.min(last.getOpen(), last.getClose());
            // Volume is rounded to four decimals past the tick scale. The wick is the lowest of
            // open and gathered prices for a rising line, the highest for a falling one. The
            // turnaround is set below, once the line is kept.
            LineBreakData line = new LineBreakData(createBarsFromTime, time, open, price, Math.min(open, price), Math.max(open, price),
                    StratUtils.round(accumulatedVolume, getInstrument().getTickScale() + 4), accumulatedFEC, rising,
                    rising ? Math.min(open, currentMinimum) : Math.max(open, currentMaximum), 0);
            line.setFinishedFromTheEnd(true);
            line.setElementTimeFinishedCurrentBar(time);
            // Taken before adding: true only when N lines were already known, so the kept lines
            // alone give the turnaround.
            boolean allLinesKnown = lastLines.size() >= lookbackLines;
            lastLines.addLast(line);
            // Drops the oldest so at most N lines remain.
            while (lastLines.size() > lookbackLines) {
                lastLines.removeFirst();
            }
            // Computed over the kept lines, the new one included.
            double turnaround = getTurnaroundPrice();
            // The last line's turnaround is used only when it points the same way; after a
            // reversal it belongs to the other side.
            if (!allLinesKnown && last != null && last.isRising().equals(rising)) {
                // lines before the known ones count through the turnaround kept in the last line
                turnaround = rising ? Math.min(turnaround, last.getTurnaroundPrice()) : Math.max(turnaround, last.getTurnaroundPrice());
            }
            line.setTurnaroundPrice(turnaround);
            // Starts at -1 after reset, so the first line lands in slot 0.
            lastElementIndex++;
            getResult()[getLastElementIndex()] = line;
            onNewBarCreated(line);
            // The next line starts 1 ms after this tick.
            clearAccumulation(time + 1);
        }
        return isAllDesiredDataLoaded();
    }

    /**
     * The direction of the line the price draws, or null when it draws none.
     */
    private Boolean getNewLineDirection(double price) {
        LineBreakData last = lastLines.peekLast();
        if (last == null) {
            // Differences are rounded to 10 decimals so floating-point noise draws no line; a
            // price equal to the base draws none.
            int compare = Double.compare(StratUtils.round(price - basePrice, 10), 0);
            return compare == 0 ? null : compare > 0;
        }
        double top = Math.max(last.getOpen(), last.getClose());
        double bottom = Math.min(last.getOpen(), last.getClose());
        // After a rising line, a price above its top continues up, one below the turnaround
        // reverses, and anything between draws nothing. With top 1.12 and turnaround 1.08, 1.13
        // rises, 1.09 draws nothing and 1.07 falls.
        if (last.isRising()) {
            if (StratUtils.round(price - top, 10) > 0) {
                return Boolean.TRUE;
            }
            return StratUtils.round(last.getTurnaroundPrice() - price, 10) > 0 ? Boolean.FALSE : null;
        }
        // The mirror of the rising case, after a falling line.
        if (StratUtils.round(bottom - price, 10) > 0) {
            return Boolean.FALSE;
        }
        return StratUtils.round(price - last.getTurnaroundPrice(), 10) > 0 ? Boolean.TRUE : null;
    }

    /**
     * The price a reversal has to break, kept in each line when it is drawn: the lowest bottom of
     * the last lines after a rising line, the highest top after a falling one.
     */
    private double getTurnaroundPrice() {
        // Needs at least one kept line; analyse calls it only after adding one.
        LineBreakData last = lastLines.peekLast();
        // The start values lose to any price. Bottoms 1.10, 1.11 and 1.12 after a rising line give
        // 1.10.
        double turnaround = last.isRising() ? Double.MAX_VALUE : -Double.MAX_VALUE;
        for (LineBreakData line : lastLines) {
            turnaround = last.isRising() ? Math.min(turnaround, Math.min(line.getOpen(), line.getClose()))
                    : Math.max(turnaround, Math.max(line.getOpen(), line.getClose()));
        }
        return turnaround;
    }

    /**
     * nextLineTime becomes the start of the next line; Long.MAX_VALUE means no line has started.
     */
    private void clearAccumulation(long nextLineTime) {
        accumulatedVolume = 0;
        accumulatedFEC = 0;
        currentMinimum = Double.MAX_VALUE;
        currentMaximum = Double.MIN_VALUE;
        createBarsFromTime = nextLineTime;
    }

    @Override
    public boolean canContinueCurrentDataConstruction(ILineBreak currentData, TickData sourceData) {
        // The current line is not consulted; construction goes on while the price would draw no
        // line.
        return getNewLineDirection(getPrice(sourceData)) == null;
    }

    /**
     * The line forming now (not finished, from the last close to the last price, no direction
     * yet), or the last line when no element came after it. Either keeps the lines before it,
     * and the forming line as its wick the farthest price the way the last line went (the other
     * extreme is its low or high), so that {@link #setupLastData(ILineBreak)} can go on from it.
     */
    @Override
    public ILineBreak getLastData() {
        LineBreakData last = lastLines.peekLast();
        if (accumulatedFEC == 0 || lastReceivedData == null) {
            if (last == null) {
                return null;
            }
            // The copy takes the earlier kept lines, oldest first, and the kept line itself gets
            // none.
            LineBreakData copy = last.clone();
            copy.setPreviousLines(lastLines.stream().limit(lastLines.size() - 1).toArray(ILineBreak[]::new));
            return copy;
        }
        // A forming line runs from the last close, or from the base before any line.
        double open = last == null ? basePrice : last.getClose();
        // Volume is not rounded here, unlike in a finished line. The turnaround carried is the
        // base when no line exists yet.
        LineBreakData forming = new LineBreakData(createBarsFromTime, lastReceivedData.getTime(), open, lastPrice,
                Math.min(open, currentMinimum), Math.max(open, currentMaximum), accumulatedVolume, accumulatedFEC, null,
                last == null || last.isRising() ? currentMaximum : currentMinimum, last == null ? basePrice : last.getTurnaroundPrice());
        forming.setPreviousLines(lastLines.toArray(new ILineBreak[0]));
        return forming;
    }

    @Override
    public ILineBreak getLastCompletedData() {
        return lastLines.peekLast();
    }

    @Override
    public void setupLastData(ILineBreak data) {
        // Takes only LineBreakData; any other ILineBreak fails the cast.
        LineBreakData line = (LineBreakData) data;
        // Without previous lines the line is taken alone, and a forming one is then skipped
        // because it has no direction.
        if (line.getPreviousLines() == null) {
            setupLastData(new ILineBreak[] {data});
            return;
        }
        // A finished line is continued after its previous lines plus itself.
        if (line.isFinishedFromTheEnd()) {
            ILineBreak[] lines = Arrays.copyOf(line.getPreviousLines(), line.getPreviousLines().length + 1);
            lines[lines.length - 1] = line;
            setupLastData(lines);
            return;
        }
        // a line still forming goes on after the lines before it, with the prices gathered in it
        setupLastData(line.getPreviousLines());
        // With no finished line before it, its open is the base it formed from.
        if (lastLines.isEmpty()) {
            basePrice = line.getOpen();
        }
        // With no lines, the forming line was stored with its wick as the maximum, so it is read
        // back the same way.
        boolean rising = lastLines.isEmpty() || lastLines.peekLast().isRising();
        createBarsFromTime = line.getTime();
        accumulatedVolume = line.getVolume();
        accumulatedFEC = line.getFormedElementsCount();
        // The wick holds the extreme in the last line's direction and the low or high holds the
        // other, mirroring getLastData.
        currentMinimum = rising ? line.getLow() : line.getWickPrice();
        currentMaximum = rising ? line.getWickPrice() : line.getHigh();
        lastPrice = line.getClose();
        // A price-less tick carrying only the end time, so analyse accepts only later elements.
        lastReceivedData = new TickData(line.getEndTime(), 0, 0, 0, 0);
    }

    @Override
    public void setupLastData(ILineBreak[] lines) {
        // Starts from scratch, dropping earlier lines, base and accumulation.
        reset();
        for (ILineBreak line : lines) {
            // Skips null entries and forming lines, which have no direction.
            if (line != null && ((LineBreakData) line).isRising() != null) {
                LineBreakData copy = DataCacheUtils.copyBar((LineBreakData) line);
                // Copies lose their previous lines, so kept lines never chain older ones.
                copy.setPreviousLines(null);
                lastLines.addLast(copy);
            }
        }
        // Only the newest N lines count for reversals.
        while (lastLines.size() > lookbackLines) {
            lastLines.removeFirst();
        }
        LineBreakData last = lastLines.peekLast();
        if (last != null) {
            lastElementIndex++;
            getResult()[getLastElementIndex()] = last;
            // The next line starts 1 ms after the last one. The base stays unset but is never
            // taken while lines exist.
            createBarsFromTime = last.getEndTime() + 1;
            lastReceivedData = new TickData(last.getEndTime(), 0, 0, 0, 0);
        }
    }

    @Override
    public void reset() {
        resetResulArray();
        clearNewlyCreatedBars();
        lastFiredData = null;
        lastLines.clear();
        basePrice = Double.MIN_VALUE;
        clearAccumulation(Long.MAX_VALUE);
        lastReceivedData = null;
        lastElementIndex = -1;
    }

    protected void resetResulArray() {
        result = new LineBreakData[getDesiredDatasCount()];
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
