/*
 * Holds one line-break line: its direction, its wick and its turnaround price on top of the
 * general bar fields, plus the lines before it while it is still forming. toBytes and fromBytes
 * share one layout after the general fields: a direction byte, then the wick and the turnaround as
 * 4-byte counts of tenths of a pip. Those 9 bytes are what getLength adds. previousLines is not
 * written, hashed or compared, so it is null after fromBytes and is set only by LineBreakCreator
 * when it hands out or takes back a line.
 */
package com.dalralix.charts.data.datacache.nlinebreak;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;

/**
 * A line of a line-break chart: from its open to its close, with the farthest price against its
 * direction while it formed (the wick) and the price a reversal after it has to break (the
 * turnaround price).
 */
public class LineBreakData extends AbstractPriceAggregationData implements ILineBreak {

    /**
     * Null for a line still forming; LineBreakCreator.getLastData builds such lines, and
     * setupLastData(ILineBreak[]) skips lines whose direction is null.
     */
    private Boolean rising;
    private double wickPrice;
    /**
     * Set by LineBreakCreator once the line is drawn; getNewLineDirection compares the next prices
     * to it to decide whether a reversal line is drawn.
     */
    private double turnaroundPrice;
    /**
     * For a line still forming: the lines before it, oldest first; not stored in the cache.
     */
    private ILineBreak[] previousLines;

    public LineBreakData() {
        super();
    }

    public LineBreakData(long time, long endTime, double open, double close, double low, double high, double vol, long formedElementsCount,
            Boolean rising, double wickPrice, double turnaroundPrice) {
        super(time, endTime, open, close, low, high, vol, formedElementsCount);
        this.rising = rising;
        this.wickPrice = wickPrice;
        this.turnaroundPrice = turnaroundPrice;
    }

    @Override
    public Boolean isRising() {
        return rising;
    }

    public void setRising(Boolean rising) {
        this.rising = rising;
    }

    @Override
    public double getWickPrice() {
        return wickPrice;
    }

    public void setWickPrice(double wickPrice) {
        this.wickPrice = wickPrice;
    }

    @Override
    public double getTurnaroundPrice() {
        return turnaroundPrice;
    }

    public void setTurnaroundPrice(double turnaroundPrice) {
        this.turnaroundPrice = turnaroundPrice;
    }

    public ILineBreak[] getPreviousLines() {
        return previousLines;
    }

    public void setPreviousLines(ILineBreak[] previousLines) {
        // Keeps the given array itself; LineBreakCreator.setupLastData sets it to null on the
        // copies it stores.
        this.previousLines = previousLines;
    }

    @Override
    public LineBreakData clone() {
        return (LineBreakData) super.clone();
    }

    /**
     * After the general fields: the direction and the wick and turnaround prices in tenths of a
     * pip.
     */
    @Override
    public void toBytes(int version, long fileStartTime, double pipValue, byte[] buff, int off) {
        // Checks the whole record's size before writing anything, so a short buffer throws without
        // being half-filled.
        if (buff.length < off + getBytesCount(version)) {
            throw new ArrayIndexOutOfBoundsException("Buffer too short");
        }
        off = toBytesGeneral(version, pipValue, buff, off);
        off = putBoolean(buff, off, rising);
        // Price to tenths of a pip, e.g. 1.2 with pipValue 0.0001 gives 12000 pips, so 120000 is
        // stored.
        off = putInt(buff, off, (int) Math.round((wickPrice / pipValue) * 10.0));
        // Last field of the record, so the returned offset is not needed.
        putInt(buff, off, (int) Math.round((turnaroundPrice / pipValue) * 10.0));
    }

    @Override
    public void fromBytes(int version, long fileStartTime, double pipValue, byte[] bytes, int off) {
        off = fromBytesGeneral(version, pipValue, bytes, off);
        rising = getBoolean(bytes, off);
        off++;
        // Back to a price rounded to five decimals: 120000 / 10.0 * 0.0001 * 100000 + 0.5
        // truncates to 120000, which divided by 100000.0 gives 1.2.
        wickPrice = (long) (((getInt(bytes, off) / 10.0) * pipValue * 100000 + 0.5)) / 100000.0;
        off += 4;
        turnaroundPrice = (long) (((getInt(bytes, off) / 10.0) * pipValue * 100000 + 0.5)) / 100000.0;
    }

    @Override
    public int getBytesCount(int version) {
        return getLength(version);
    }

    public static int getLength(int version) {
        // Extra bytes: 1 for direction, 4 for the wick and 4 for the turnaround price.
        return AbstractPriceAggregationData.getLength(version) + 9;
    }

    @Override
    public int hashCode() {
        // Hashes only the general fields and the direction; objects that are equal still hash the
        // same, since equals checks more fields.
        return 31 * super.hashCode() + (rising == null ? 0 : rising.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        LineBreakData other = (LineBreakData) obj;
        // Double.compare counts NaN as equal to NaN and tells 0.0 from -0.0, unlike ==.
        return java.util.Objects.equals(rising, other.rising) && Double.compare(wickPrice, other.wickPrice) == 0
                && Double.compare(turnaroundPrice, other.turnaroundPrice) == 0;
    }

    @Override
    public String toString() {
        return super.toString() + " Line break: " + (rising == null ? "-" : rising ? "up" : "down") + ", wick=" + wickPrice
                + ", turnaround=" + turnaroundPrice;
    }
}
