/*
 * Ties an instrument to its long and short swap values, as built by the rollover manager from
 * rollover details. All three fields are final and are set only in the constructor.
 */
package com.dalralix.charts.data.datacache.rollover;

import com.dalralix.api.Instrument;

import java.math.BigDecimal;

public class RolloverData {

    private final Instrument instrument;
    private final BigDecimal longSwap;
    private final BigDecimal shortSwap;

    /**
     * No null checks are made; the getters return the values exactly as they were passed in.
     */
    public RolloverData(Instrument instrument, BigDecimal longSwap, BigDecimal shortSwap) {
        this.instrument = instrument;
        this.longSwap = longSwap;
        this.shortSwap = shortSwap;
    }

    /**
     * @return the instrument
     */
    public Instrument getInstrument() {
        return instrument;
    }

    /**
     * @return the longSwap
     */
    public BigDecimal getLongSwap() {
        return longSwap;
    }

    /**
     * @return the shortSwap
     */
    public BigDecimal getShortSwap() {
        return shortSwap;
    }

}
