/*
 * Stand-in for the desktop's market state of an instrument: its depth, the levels of
 * asks and bids with their volumes, from the feed's last tick.
 */
package com.dalralix.dds2.greed.model;

import com.dalralix.api.ITick;

public class CurrencyMarketWrapper {
    private final String instrument;
    private final ITick tick;

    public CurrencyMarketWrapper(String instrument, ITick tick) {
        this.instrument = instrument;
        this.tick = tick;
    }

    public String getInstrument() {
        return instrument;
    }

    public ITick getTick() {
        return tick;
    }
}
