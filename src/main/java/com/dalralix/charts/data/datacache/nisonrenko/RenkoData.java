/*
 * Holds one Renko brick (its direction, its two wick prices and the indication flag) on top of the
 * general aggregation bar fields, and writes it to and reads it from cache file bytes. toBytes and
 * fromBytes must keep the same layout after the general fields: one direction byte, two 4-byte
 * wick counts and one flag byte. Those 10 bytes are what getLength adds, and getBytesCount reports
 * that sum. Wicks are stored as whole tenths of a pip, so any finer precision is lost on a round
 * trip.
 */
package com.dalralix.charts.data.datacache.nisonrenko;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;

/**
 * A Renko brick: its open and close are the brick's bounds, its wick the farthest price against
 * its direction while it formed and its opposite wick the farthest price in its direction. An
 * indication brick is not a brick: it ends a cache day and keeps the price and time the next
 * brick is measured from.
 */
public class RenkoData extends AbstractPriceAggregationData implements IRenkoBar {

    /**
     * Null when no direction is set; toString shows it as "-", and hashCode and equals accept it.
     */
    private Boolean rising;
    private double wickPrice;
    private double oppositeWickPrice;
    private boolean indicationRenko;

    public RenkoData() {
        super();
    }

    public RenkoData(long time, long endTime, double open, double close, double low, double high, double vol, long formedElementsCount) {
        super(time, endTime, open, close, low, high, vol, formedElementsCount);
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

    public double getOppositeWickPrice() {
        return oppositeWickPrice;
    }

    public void setOppositeWickPrice(double oppositeWickPrice) {
        this.oppositeWickPrice = oppositeWickPrice;
    }

    public boolean isIndicationRenko() {
        return indicationRenko;
    }

    public void setIndicationRenko(boolean indicationRenko) {
        this.indicationRenko = indicationRenko;
    }

    @Override
    public RenkoData clone() {
        return (RenkoData) super.clone();
    }

    /**
     * After the general fields: the direction, the two wick prices in tenths of a pip and the
     * indication flag.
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
        // Price to tenths of a pip, e.g. 1.23456 with pipValue 0.0001 gives 12345.6 pips, so
        // 123456 is stored.
        off = putInt(buff, off, (int) Math.round((wickPrice / pipValue) * 10.0));
        off = putInt(buff, off, (int) Math.round((oppositeWickPrice / pipValue) * 10.0));
        // Last field of the record, so the returned offset is not needed.
        putBoolean(buff, off, indicationRenko);
    }

    @Override
    public void fromBytes(int version, long fileStartTime, double pipValue, byte[] bytes, int off) {
        off = fromBytesGeneral(version, pipValue, bytes, off);
        rising = getBoolean(bytes, off);
        // Steps over the single direction byte that toBytes wrote with putBoolean.
        off++;
        // Back to a price and rounded to five decimals to drop floating error: 123456 / 10.0 *
        // 0.0001 = 1.23456, then (long) (123456 + 0.5) / 100000.0 = 1.23456.
        wickPrice = (long) (((getInt(bytes, off) / 10.0) * pipValue * 100000 + 0.5)) / 100000.0;
        off += 4;
        oppositeWickPrice = (long) (((getInt(bytes, off) / 10.0) * pipValue * 100000 + 0.5)) / 100000.0;
        off += 4;
        // Boolean.TRUE.equals gives false for any value but TRUE, so the primitive flag always
        // gets a value.
        indicationRenko = Boolean.TRUE.equals(getBoolean(bytes, off));
    }

    @Override
    public int getBytesCount(int version) {
        return getLength(version);
    }

    public static int getLength(int version) {
        // Extra bytes: 1 for direction, 4 for each of the two wicks, 1 for the indication flag.
        return AbstractPriceAggregationData.getLength(version) + 10;
    }

    @Override
    public int hashCode() {
        // Leaves out the wick prices; objects that are equal still hash the same, because equals
        // compares those fields as well.
        int result = super.hashCode();
        result = 31 * result + (rising == null ? 0 : rising.hashCode());
        return 31 * result + (indicationRenko ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        RenkoData other = (RenkoData) obj;
        // Double.compare counts NaN as equal to NaN and tells 0.0 from -0.0, unlike ==.
        return java.util.Objects.equals(rising, other.rising) && Double.compare(wickPrice, other.wickPrice) == 0
                && Double.compare(oppositeWickPrice, other.oppositeWickPrice) == 0 && indicationRenko == other.indicationRenko;
    }

    @Override
    public String toString() {
        return super.toString() + " Renko: " + (indicationRenko ? "indication " : "")
                + (rising == null ? "-" : rising ? "up" : "down") + ", wick=" + wickPrice + ", opposite wick=" + oppositeWickPrice;
    }
}
