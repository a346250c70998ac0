/*
 * Stand-in for the transport message of an instrument's quote: its time, best ask and bid and
 * their volumes.
 */
package com.dalralix.dds4.transport.msg.system;

public class CurrencyMarket {
    private final String instrument;
    private final long time;
    private final double ask;
    private final double bid;
    private final double askVolume;
    private final double bidVolume;

    public CurrencyMarket(String instrument, long time, double ask, double bid, double askVolume, double bidVolume) {
        this.instrument = instrument;
        this.time = time;
        this.ask = ask;
        this.bid = bid;
        this.askVolume = askVolume;
        this.bidVolume = bidVolume;
    }

    public String getInstrument() {
        return instrument;
    }

    public long getTime() {
        return time;
    }

    public double getAsk() {
        return ask;
    }

    public double getBid() {
        return bid;
    }

    public double getAskVolume() {
        return askVolume;
    }

    public double getBidVolume() {
        return bidVolume;
    }
}
