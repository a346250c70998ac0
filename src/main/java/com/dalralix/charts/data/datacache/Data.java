package com.dalralix.charts.data.datacache;

import com.dalralix.api.ITimedData;

/**
 * One element of feed data, a tick or a candle, at its time in milliseconds.
 */
public abstract class Data implements ITimedData {
    /**
     * Public and mutable, so the time can change after the element has been stored.
     */
    public long time;

    protected Data(long time) {
        this.time = time;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Writes the element in the binary form of the cache files; prices are relative to the pip
     * value. Ticks and candles have no such form here; the price-aggregation bars override this.
     */
    public void toBytes(int version, long fileStartTime, double pipValue, byte[] buff, int off) {
        // Subclasses that have a cache file form must override all three methods. The buffer must
        // have room for getBytesCount bytes from off.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no cache file form");
    }

    /**
     * Reads the element back from what {@link #toBytes} wrote.
     */
    public void fromBytes(int version, long fileStartTime, double pipValue, byte[] bytes, int off) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no cache file form");
    }

    /**
     * Length of the binary form in bytes.
     */
    public int getBytesCount(int version) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no cache file form");
    }

    // Big-endian helpers; each put returns the offset after the written value.

    protected static int putLong(byte[] buff, int off, long value) {
        // Writes from the last byte backwards, so the highest byte lands at off. For example,
        // putInt of 0x01020304 at 0 writes 01 02 03 04 and returns 4.
        for (int i = 7; i >= 0; i--) {
            buff[off + i] = (byte) value;
            value >>>= 8;
        }
        return off + 8;
    }

    protected static long getLong(byte[] bytes, int off) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // The mask stops sign extension; without it a byte like 0x80 would set all the higher
            // bits.
            value = (value << 8) | (bytes[off + i] & 0xFF);
        }
        return value;
    }

    protected static int putInt(byte[] buff, int off, int value) {
        for (int i = 3; i >= 0; i--) {
            buff[off + i] = (byte) value;
            value >>>= 8;
        }
        return off + 4;
    }

    protected static int getInt(byte[] bytes, int off) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (bytes[off + i] & 0xFF);
        }
        return value;
    }

    protected static int putDouble(byte[] buff, int off, double value) {
        return putLong(buff, off, Double.doubleToLongBits(value));
    }

    protected static double getDouble(byte[] bytes, int off) {
        return Double.longBitsToDouble(getLong(bytes, off));
    }

    protected static int putByte(byte[] buff, int off, byte value) {
        buff[off] = value;
        return off + 1;
    }

    protected static byte getByte(byte[] bytes, int off) {
        return bytes[off];
    }

    /**
     * Writes 1 for true, 0 for false and -1 for null.
     */
    protected static int putBoolean(byte[] buff, int off, Boolean value) {
        // Three states fit in one byte, so a null flag survives a write and read.
        return putByte(buff, off, value == null ? (byte) -1 : value ? (byte) 1 : (byte) 0);
    }

    protected static Boolean getBoolean(byte[] bytes, int off) {
        byte b = bytes[off];
        // Any byte other than 0 or 1 reads back as null, not as false.
        return b == 1 ? Boolean.TRUE : b == 0 ? Boolean.FALSE : null;
    }
}
