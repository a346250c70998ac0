/*
 * Stand-in for the desktop's kinds of instruments, which keep settings of their own.
 */
package com.dalralix.dds2.greed.gui;

import com.dalralix.api.Instrument;

public enum InstrumentsType {
    FOREX, OTHER;

    public static InstrumentsType getType(Instrument instrument) {
        return instrument.toString().length() == 7 ? FOREX : OTHER;
    }
}
