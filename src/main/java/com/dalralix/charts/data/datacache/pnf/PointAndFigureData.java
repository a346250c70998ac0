/*
 * Models one point-and-figure price bar: it adds a three-state rising flag (true, false or null)
 * to the shared aggregated price fields. The flag is included in equality, hashing, text output
 * and byte serialization. In fromBytes and toBytes the superclass handles the shared fields first
 * and returns the next offset, and the flag is read or written there.
 */
package com.dalralix.charts.data.datacache.pnf;

import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;

public class PointAndFigureData extends AbstractPriceAggregationData implements IPointAndFigure {

    /**
     * Null means no direction; toString shows it as "-" rather than X or O.
     */
    private Boolean rising;

    private static final int BYTES_COUNT_VER_1 = Byte.BYTES;   // Boolean is saved as Byte;

    public PointAndFigureData() {
    }

    public PointAndFigureData(long time, long endTime, double open, double close, double low, double high, double vol,
            long formedElementsCount, Boolean rising) {
        super(time, endTime, open, close, low, high, vol, formedElementsCount);
        this.rising = rising;
    }

    @Override
    public Boolean isRising() {
        return rising;
    }

    public void setRising(Boolean rising) {
        this.rising = rising;
    }

    @Override
    public PointAndFigureData clone() {
        return (PointAndFigureData)super.clone();
    }

    @Override
    public String toString() {
        String pf = "P&F: " +
                (this.isRising() == null ? "-" : (Boolean.TRUE.equals(this.isRising()) ? "X" : "O"));
        return super.toString() + " " + pf;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((rising == null) ? 0 : rising.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires an exact class match, so a subclass instance never equals this one even when
        // every field matches.
        if (getClass() != obj.getClass())
            return false;
        PointAndFigureData other = (PointAndFigureData) obj;
        if (rising == null) {
            if (other.rising != null)
                return false;
        } else if (!rising.equals(other.rising))
            return false;
        return true;
    }

    @Override
    public void fromBytes(int version, long fileStartTime, double pipValue, byte[] bytes, int off) {
        // The returned offset points just past the shared fields, which is where the flag byte
        // begins.
        off = fromBytesGeneral(version, pipValue, bytes, off);
        rising = getBoolean(bytes, off);
    }

    @Override
    public void toBytes(int version, long fileStartTime, double pipValue, byte[] buff, int off) {
        // The size check runs before anything is written, so a short buffer throws without a
        // partial write.
        if (buff.length < off + getBytesCount(version)) {
            throw new ArrayIndexOutOfBoundsException("Buffer too short");
        }
        off = toBytesGeneral(version, pipValue, buff, off);
        putBoolean(buff, off, rising);
    }

    @Override
    public int getBytesCount(int version) {
        // The record size is fixed at 58 bytes for every version.
        return 58;
    }

    public static int getLength(int version) {
        return 58;
    }
}
