/*
 * Holds an instrument so that it can be kept in a sorted set; ordering uses the instrument's own
 * compareTo.
 */
package com.dalralix.api.history;

import com.dalralix.api.Instrument;

public class UsedInstrument implements Comparable<UsedInstrument> {

    private Instrument instrument;

    public UsedInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    @Override
    public int compareTo(UsedInstrument o) {
        return instrument.compareTo(o.instrument);
    }

}
