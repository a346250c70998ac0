package com.dalralix.charts.data.datacache.priceaggregation;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.CandleData;

/**
 * A price-aggregation bar: a candle that runs from its time to its end time and knows how many
 * ticks or candles formed it, whether its last element closed it (finished from the end) and
 * whether it is the last bar of its base period.
 */
public abstract class AbstractPriceAggregationData extends CandleData implements IPriceAggregationBar, Cloneable {

    /**
     * Bytes of the fields written by {@link #toBytesGeneral}: time, end time, open, close, low,
     * high, volume, formed elements count, the time of the element that finished the bar and
     * one byte of flags.
     */
    private static final int GENERAL_LENGTH = 57;

    /**
     * Bit values in the flags byte; they must stay distinct powers of two.
     */
    private static final int FINISHED_FROM_THE_END = 1;
    private static final int LAST_BAR_IN_THE_BASE_PERIOD = 2;

    protected long endTime;
    protected long formedElementsCount;
    private boolean finishedFromTheEnd;
    private boolean lastBarInTheBasePeriod;
    private long elementTimeFinishedCurrentBar;

    public AbstractPriceAggregationData() {
        super(0, 0, 0, 0, 0, 0);
    }

    public AbstractPriceAggregationData(long time, long endTime, double open, double close, double low, double high, double vol,
            long formedElementsCount) {
        super(time, open, close, low, high, vol);
        this.endTime = endTime;
        this.formedElementsCount = formedElementsCount;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public long getFormedElementsCount() {
        return formedElementsCount;
    }

    public void setFormedElementsCount(long formedElementsCount) {
        this.formedElementsCount = formedElementsCount;
    }

    /**
     * True when the bar was closed by its own rule (size, range, reversal), not by the end of the
     * data.
     */
    public boolean isFinishedFromTheEnd() {
        return finishedFromTheEnd;
    }

    public void setFinishedFromTheEnd(boolean finishedFromTheEnd) {
        this.finishedFromTheEnd = finishedFromTheEnd;
    }

    /**
     * True when the bar was closed because its base period (trading week) ended.
     */
    public boolean isLastBarInTheBasePeriod() {
        return lastBarInTheBasePeriod;
    }

    public void setLastBarInTheBasePeriod(boolean lastBarInTheBasePeriod) {
        this.lastBarInTheBasePeriod = lastBarInTheBasePeriod;
    }

    /**
     * Time of the tick or candle that closed the bar.
     */
    public long getElementTimeFinishedCurrentBar() {
        return elementTimeFinishedCurrentBar;
    }

    public void setElementTimeFinishedCurrentBar(long elementTimeFinishedCurrentBar) {
        this.elementTimeFinishedCurrentBar = elementTimeFinishedCurrentBar;
    }

    /**
     * Length of the general fields; bars with no fields of their own use it as their length.
     */
    public static int getLength(int version) {
        return GENERAL_LENGTH;
    }

    @Override
    public int getBytesCount(int version) {
        return getLength(version);
    }

    /**
     * Writes the general fields and returns the offset after them. Prices are stored as tenths
     * of a pip.
     */
    protected int toBytesGeneral(int version, double pipValue, byte[] buff, int off) {
        off = putLong(buff, off, time);
        off = putLong(buff, off, endTime);
        // For example, 1.23456 at a pip value of 0.0001 is stored as 123456. The int limits how
        // far prices can go in pips.
        off = putInt(buff, off, toTenthsOfPip(open, pipValue));
        off = putInt(buff, off, toTenthsOfPip(close, pipValue));
        off = putInt(buff, off, toTenthsOfPip(low, pipValue));
        off = putInt(buff, off, toTenthsOfPip(high, pipValue));
        off = putDouble(buff, off, vol);
        off = putLong(buff, off, formedElementsCount);
        off = putLong(buff, off, elementTimeFinishedCurrentBar);
        int flags = (finishedFromTheEnd ? FINISHED_FROM_THE_END : 0) | (lastBarInTheBasePeriod ? LAST_BAR_IN_THE_BASE_PERIOD : 0);
        return putByte(buff, off, (byte) flags);
    }

    /**
     * Reads what {@link #toBytesGeneral} wrote and returns the offset after it.
     */
    protected int fromBytesGeneral(int version, double pipValue, byte[] bytes, int off) {
        // Fields are read in the order and widths of toBytesGeneral; a change to one must be
        // matched in the other.
        time = getLong(bytes, off);
        off += 8;
        endTime = getLong(bytes, off);
        off += 8;
        open = fromTenthsOfPip(getInt(bytes, off), pipValue);
        off += 4;
        close = fromTenthsOfPip(getInt(bytes, off), pipValue);
        off += 4;
        low = fromTenthsOfPip(getInt(bytes, off), pipValue);
        off += 4;
        high = fromTenthsOfPip(getInt(bytes, off), pipValue);
        off += 4;
        vol = getDouble(bytes, off);
        off += 8;
        formedElementsCount = getLong(bytes, off);
        off += 8;
        elementTimeFinishedCurrentBar = getLong(bytes, off);
        off += 8;
        int flags = getByte(bytes, off);
        finishedFromTheEnd = (flags & FINISHED_FROM_THE_END) != 0;
        lastBarInTheBasePeriod = (flags & LAST_BAR_IN_THE_BASE_PERIOD) != 0;
        return off + 1;
    }

    private static int toTenthsOfPip(double price, double pipValue) {
        // Math.round sends 1234.5 tenths to 1235, so a price finer than a tenth of a pip is
        // rounded, not cut.
        return (int) Math.round((price / pipValue) * 10.0);
    }

    /**
     * Rounded to 5 decimals, as the Kagi prices are.
     */
    private static double fromTenthsOfPip(int value, double pipValue) {
        // For example, 123456 at a pip value of 0.0001 gives 12345.6 pips times 0.0001, about
        // 1.23456. The +0.5 and truncation round it to exactly 1.23456.
        return (long) (((value / 10.0) * pipValue * 100000 + 0.5)) / 100000.0;
    }

    @Override
    public AbstractPriceAggregationData clone() {
        return (AbstractPriceAggregationData) super.clone();
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals: the finishing element time is left out of both.
        int result = Long.hashCode(time);
        result = 31 * result + Long.hashCode(endTime);
        result = 31 * result + Double.hashCode(open);
        result = 31 * result + Double.hashCode(close);
        result = 31 * result + Double.hashCode(low);
        result = 31 * result + Double.hashCode(high);
        result = 31 * result + Double.hashCode(vol);
        result = 31 * result + Long.hashCode(formedElementsCount);
        result = 31 * result + (finishedFromTheEnd ? 1 : 0);
        return 31 * result + (lastBarInTheBasePeriod ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class match, so bars of different subclasses are never equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AbstractPriceAggregationData other = (AbstractPriceAggregationData) obj;
        return time == other.time && endTime == other.endTime && Double.compare(open, other.open) == 0
                && Double.compare(close, other.close) == 0 && Double.compare(low, other.low) == 0
                && Double.compare(high, other.high) == 0 && Double.compare(vol, other.vol) == 0
                && formedElementsCount == other.formedElementsCount && finishedFromTheEnd == other.finishedFromTheEnd
                && lastBarInTheBasePeriod == other.lastBarInTheBasePeriod;
    }

    @Override
    public String toString() {
        return time + "/" + DateUtils.format(time) + ", O=" + open + ", H=" + high + ", L=" + low + ", C=" + close + ", V=" + vol
                + ", fec=" + formedElementsCount + (finishedFromTheEnd ? ", finished" : "")
                + (lastBarInTheBasePeriod ? ", last in base period" : "") + ", " + endTime + "/" + DateUtils.format(endTime);
    }
}
