package com.dalralix.api;

/**
 * Receives history data as it is read.
 */
public interface LoadingDataListener {
    /**
     * Called once per tick, with the prices and volumes of both sides together.
     */
    void newTick(Instrument instrument, long time, double ask, double bid, double askVol, double bidVol);

    void newBar(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low,
            double high, double vol);
}
