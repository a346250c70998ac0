/*
 * Per-instrument minimum tradable amounts, kept in a Hashtable preset at construction for two
 * metals and for CFD instruments. Lookups for any instrument without an entry fall back to a
 * single default.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.util.InstrumentUtils;

import java.util.Hashtable;

public class MinTradableAmounts extends Hashtable<Instrument, Double> {
    /**
     * Returned by get for unlisted keys; if it is null, get also returns null for them.
     */
    private Double minTradableAmountInUnits;

    @SuppressWarnings("deprecation")
    public MinTradableAmounts(Double minTradableAmountInUnits) {
        this.minTradableAmountInUnits = minTradableAmountInUnits;
        for (Instrument instrument : Instrument.values()) {
            // Of the metals, only XAUUSD (1.0) and XAGUSD (50.0) get entries; other metals use the
            // default.
            if (InstrumentUtils.isMetal(instrument)) {
                if (Instrument.XAUUSD.equals(instrument)) {
                    put(instrument, 1.0);
                } else if (Instrument.XAGUSD.equals(instrument)) {
                    put(instrument, 50.0);
                }
            } else if (InstrumentUtils.isCfd(instrument)) {
                put(instrument, 1.0);
            }
        }
    }

    @Override
    public synchronized Double get(Object key) {
        Double value = super.get(key);
        if (value == null) {
            return minTradableAmountInUnits;
        }
        return value;
    }

    public synchronized Double getMinTradableAmountInUnits(Object key) {
        return get(key);
    }
}
