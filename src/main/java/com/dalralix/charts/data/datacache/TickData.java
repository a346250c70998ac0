/*
 * Carries the top of book in four public fields and the depth in four public arrays. The getters
 * return those fields and arrays themselves, so a caller can change the tick through them. The
 * five-value constructor builds one-level depth arrays from the top prices and volumes.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.api.ITick;

/**
 * A tick; volumes are in millions. The depth arrays hold the levels of the market depth, best
 * price first, and at least the best price itself.
 */
public class TickData extends Data implements ITick, Cloneable {
    public double ask;
    public double bid;
    public double askVol;
    public double bidVol;
    public double[] asks;
    public double[] bids;
    public double[] askVolumes;
    public double[] bidVolumes;

    /**
     * An empty tick at time 0, to be filled in.
     */
    public TickData() {
        this(0, 0, 0, 0, 0);
    }

    public TickData(long time, double ask, double bid, double askVol, double bidVol) {
        // For example, TickData(t, 1.1, 1.0, 2, 3) gets asks {1.1}, bids {1.0}, askVolumes {2} and
        // bidVolumes {3}.
        this(time, ask, bid, askVol, bidVol, new double[] {ask}, new double[] {bid}, new double[] {askVol},
                new double[] {bidVol});
    }

    public TickData(long time, double ask, double bid, double askVol, double bidVol, double[] asks, double[] bids,
            double[] askVolumes, double[] bidVolumes) {
        super(time);
        this.ask = ask;
        this.bid = bid;
        this.askVol = askVol;
        this.bidVol = bidVol;
        // The arrays are stored as passed, not copied, and nothing checks that they match ask and
        // bid or share one length.
        this.asks = asks;
        this.bids = bids;
        this.askVolumes = askVolumes;
        this.bidVolumes = bidVolumes;
    }

    @Override
    public double getAsk() {
        return ask;
    }

    @Override
    public double getBid() {
        return bid;
    }

    @Override
    public double getAskVolume() {
        return askVol;
    }

    @Override
    public double getBidVolume() {
        return bidVol;
    }

    @Override
    public double[] getAsks() {
        return asks;
    }

    @Override
    public double[] getBids() {
        return bids;
    }

    @Override
    public double[] getAskVolumes() {
        return askVolumes;
    }

    @Override
    public double[] getBidVolumes() {
        return bidVolumes;
    }

    @Override
    public TickData clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares the four depth arrays:
            // changing an element shows in both ticks, but reassigning a field does not.
            return (TickData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // Prints only the time and the top of book, not the depth.
        return "TickData(" + time + ", " + ask + ", " + bid + ", " + askVol + ", " + bidVol + ")";
    }
}
